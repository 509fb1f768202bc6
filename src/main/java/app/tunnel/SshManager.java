/*
 * Starts a one-connection SSH relay for a host once the base ProxyManager check passes. It binds a
 * local server socket, starts an SshProxyHandler on it, registers a ProxyEntry pointing at that
 * loopback port, and starts a TunnelWaiter thread that logs until the handler finishes. It returns
 * false without starting anything if the base check fails or the socket cannot be bound.
 */
package app.tunnel;

import com.obvitro.common.LoggerService;

import app.feedback.SshCallbacks;
import config.HostConnection;
import sslproxy.ProxyManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public final class SshManager extends sslproxy.ProxyManager {
    public SshManager(SshCallbacks listener) {
        super("ssh", listener);
    }

    @Override
    public boolean canConnect(HostConnection hostConnection) {
        if (!super.canConnect(hostConnection))
            return false;

        SshProxyHandler.ProxyState proxyState = new SshProxyHandler.ProxyState();
        proxyState.hostConfig = hostConnection.sshConfig;
        proxyState.host = hostConnection.host;
        proxyState.port = hostConnection.port;
        proxyState.listener = listener;

        try {
            // Port 0 lets the system choose any free port, which is read back below for the entry.
            proxyState.serverSocket = new ServerSocket(0);
        } catch (IOException err) {
            LoggerService.logException("SSHManager", err);
            return false;
        }

        ProxyManager.ProxyEntry pe = new ProxyManager.ProxyEntry();
        pe.sessionId = hostConnection.sessionId;
        // the engine connects to the proxy on loopback: the handler relays loopback clients only
        pe.name = InetAddress.getLoopbackAddress().getHostAddress();
        pe.port = proxyState.serverSocket.getLocalPort();
        pe.proxy = new SshProxyHandler(proxyState);
        pe.proxy.start();
        proxies.add(pe);
        new Thread(new TunnelWaiter(pe, 0)).start();
        return true;
    }
}
