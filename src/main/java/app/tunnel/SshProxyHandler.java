/*
 * Relays a single local client through an SSH shell channel to the configured host. SshManager
 * fills a ProxyState and starts the handler, and run then accepts one connection on its server
 * socket. For a loopback client, proxyConnection calls openSession and then openShell, wires the
 * client and the channel streams together, and hands both sockets to SocketConnect.connect until
 * the relay ends. Setup failures are reported through the listener's onError and end the
 * connection with nothing relayed. shutdown closes both sockets from another thread to stop a
 * blocked accept or relay.
 */
package app.tunnel;

import android.text.TextUtils;

import logging.Logger2;

import com.daltevio.library.json.zalbevel.process.hosts.HostSSH;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.obvitro.common.LoggerService;

import app.dialogs.ZalbeVelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Locale;

public final class SshProxyHandler extends sslproxy.ProxyServer {
    /**
     * Filled in by the creator before start; openShell also switches its shared hostConfig during
     * a fingerprint retry.
     */
    public final ProxyState state;
    /**
     * Replaced by each openSession call, so after a retry openShell reads fingerprints with the
     * newest instance.
     */
    public JSch jsch = null;
    /**
     * Set by run after accept and read by shutdown, which closes it to break a running relay.
     */
    public Socket clientSocket = null;

    /**
     * Connection settings the handler reads; listener receives error reports and host-key prompts.
     */
    public static final class ProxyState {
        public HostSSH hostConfig;
        public ServerSocket serverSocket;
        public String host;
        public int port;
        public sslproxy.ProxyManager.Listener listener;
    }

    public static final class JschLogger implements Logger {
        @Override
        public boolean isEnabled(int level) {
            return true;
        }

        @Override
        public void log(int level, String message) {
            Logger2.logTrace("SSHProxyHandler", "ssh: " + level + ": " + message);
        }
    }

    // Socket whose streams are replaced by the SSH channel's streams once set.
    public static final class ShellSocket extends Socket {
        /**
         * i and o stay null until proxyConnection assigns the channel streams; while they are
         * null, the plain Socket streams are returned.
         */
        public InputStream i = null;
        public OutputStream o = null;

        @Override
        public InputStream getInputStream() throws IOException {
            if (i == null)
                return super.getInputStream();
            return i;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            if (o == null)
                return super.getOutputStream();
            return o;
        }
    }

    public SshProxyHandler(ProxyState _state) {
        state = _state;
    }

    /**
     * Builds a fresh JSch with known_hosts from the SSH directory. When preferredAuthentications
     * mentions publickey in any letter case, it also adds the configured private key, using a
     * non-empty password as its passphrase. Returns an unconnected session, or null after
     * reporting the error to the listener.
     */
    public Session openSession(String user, String host, int port) {
        Logger2.logTrace("SSHProxyHandler", "ssh: getSession(): " + state.hostConfig.privateKey);

        jsch = new JSch();
        if (state.hostConfig.sshLogs)
            jsch.setInstanceLogger(new JschLogger());

        try {
            jsch.setKnownHosts(ZalbeVelUtil.getSshDir() + "known_hosts");
        } catch (JSchException err) {
            state.listener.onError(err.getMessage());
            err.printStackTrace();
            return null;
        }

        boolean usePrivateKey = state.hostConfig.preferredAuthentications.toLowerCase().contains("publickey");
        try {
            if (usePrivateKey) {
                if (TextUtils.isEmpty(state.hostConfig.password)) {
                    jsch.addIdentity(ZalbeVelUtil.getSshDir() + state.hostConfig.privateKey);
                } else {
                    jsch.addIdentity(ZalbeVelUtil.getSshDir() + state.hostConfig.privateKey,
                            state.hostConfig.password);
                }
            }

            try {
                return jsch.getSession(user, host, port);
            } catch (NullPointerException err) {
                state.listener.onError(err.getMessage());
                err.printStackTrace();
            }
        } catch (JSchException err) {
            state.listener.onError(err.getMessage());
            err.printStackTrace();
        }

        return null;
    }

    /**
     * Applies the hostConfig options to the session, connects it within hostConfig.timeout and
     * opens a connected shell channel, returning null on failure. If the server key is rejected
     * while strictHostKeyChecking is "ask", the listener is asked. If it accepts, a new session is
     * built and this method recurses once with checking off.
     */
    public ChannelShell openShell(Session session, String host, int port) {
        Logger2.logTrace("SSHProxyHandler", "ssh: getChannel()");

        session.setConfig("StrictHostKeyChecking", state.hostConfig.strictHostKeyChecking);
        session.setConfig("PreferredAuthentications", state.hostConfig.preferredAuthentications);

        // The configured algorithms are placed in front of JSch's global PubkeyAcceptedKeyTypes
        // value.
        if (!TextUtils.isEmpty(state.hostConfig.pubkeyAcceptedAlgorithms))
            session.setConfig("PubkeyAcceptedAlgorithms",
                    state.hostConfig.pubkeyAcceptedAlgorithms + JSch.getConfig("PubkeyAcceptedKeyTypes"));

        // Empty kex, host-key and cipher settings leave JSch's defaults in place; the cipher list
        // applies to both directions.
        if (!state.hostConfig.kexAlgorithms.isEmpty())
            session.setConfig("kex", state.hostConfig.kexAlgorithms);

        if (!state.hostConfig.serverHostKey.isEmpty())
            session.setConfig("server_host_key", state.hostConfig.serverHostKey);

        if (!state.hostConfig.ciphers.isEmpty()) {
            session.setConfig("cipher.c2s", state.hostConfig.ciphers);
            session.setConfig("cipher.s2c", state.hostConfig.ciphers);
        }

        // A password login is set up only when the list contains "password" but not "publickey"
        // and the password is non-empty.
        if (!state.hostConfig.preferredAuthentications.contains("publickey") &&
                state.hostConfig.preferredAuthentications.contains("password") &&
                !TextUtils.isEmpty(state.hostConfig.password)) {
            session.setPassword(state.hostConfig.password);
        }

        try {
            session.connect(state.hostConfig.timeout);
        } catch (JSchException err) {
            // A null message becomes "unknown error" so the lowercase check below cannot fail.
            String errorTxt = err.getMessage();
            if (errorTxt == null)
                errorTxt = "unknown error";

            boolean fp = false;
            errorTxt = errorTxt.toLowerCase(Locale.getDefault());
            // Messages mentioning hostkey or fingerprint in any letter case count as a host-key
            // rejection; for example "Reject HostKey" lowercases to "reject hostkey" and matches.
            if (errorTxt.contains("hostkey") || errorTxt.contains("fingerprint"))
                fp = true;
            String fingerprint;
            try {
                // Any exception while reading the server key falls back to "???", which the prompt
                // then shows.
                fingerprint = session.getHostKey().getFingerPrint(jsch);
            } catch (Exception e) {
                LoggerService.logError("SSHProxyHandler", "ssh: fingerprint error: " + e.getMessage());
                fingerprint = "???";
            }

            // A declined prompt returns null without an onError report; every other connect
            // failure is reported.
            if (fp && state.hostConfig.strictHostKeyChecking.equals("ask")) {
                if (state.listener.askFingerprint(fingerprint)) {
                    // The retry runs without the check, which stores the accepted key in
                    // known_hosts, so it cannot prompt again. Later connections using the shared
                    // hostConfig ask again for any other key.
                    state.hostConfig.strictHostKeyChecking = "no";
                    session = openSession(state.hostConfig.username, host, port);
                    ChannelShell retry = openShell(session, host, port);
                    state.hostConfig.strictHostKeyChecking = "ask";
                    return retry;
                }
            } else {
                state.listener.onError(err.getMessage());
                err.printStackTrace();
            }
            return null;
        }

        ChannelShell shell;
        try {
            // A channel failure disconnects the already connected session before returning null.
            shell = ((ChannelShell) session.openChannel("shell"));
            shell.connect();
        } catch (JSchException err) {
            state.listener.onError(err.getMessage());
            err.printStackTrace();
            session.disconnect();
            return null;
        }
        return shell;
    }

    /**
     * Blocks for the whole relay; each early return after the shell opens disconnects both the
     * channel and its session.
     */
    public void proxyConnection(Socket client, String host, int port) {
        Logger2.logTrace("SSHProxyHandler", "ssh: ProxyConnection(): " + state.hostConfig.username + "@" + host + ":" + port);

        Session session = openSession(state.hostConfig.username, host, port);
        if (session == null)
            return;

        ChannelShell shell = openShell(session, host, port);
        if (shell != null) {
            // After an accepted fingerprint the shell runs on the retry's session.
            try {
                session = shell.getSession();
            } catch (JSchException ignored) {
            }
            try {
                // The client's input feeds the channel directly; the true flag tells JSch not to
                // close that stream when the channel closes.
                shell.setInputStream(client.getInputStream(), true);
            } catch (IOException err) {
                state.listener.onError(err.getMessage());
                err.printStackTrace();
                shell.disconnect();
                session.disconnect();
                return;
            }

            // This socket is never connected itself; its getters return the channel's streams, so
            // it can stand on the remote side of SocketConnect.connect.
            ShellSocket remoteSocket = new ShellSocket();
            try {
                remoteSocket.o = shell.getOutputStream();
                remoteSocket.i = shell.getInputStream();
            } catch (IOException err) {
                state.listener.onError(err.getMessage());
                err.printStackTrace();
                shell.disconnect();
                session.disconnect();
                return;
            }

            try {
                shell.start();
            } catch (JSchException err) {
                state.listener.onError(err.getMessage());
                err.printStackTrace();
                shell.disconnect();
                session.disconnect();
                return;
            }

            try {
                client.setKeepAlive(true);
            } catch (SocketException err) {
                err.printStackTrace();
            }

            try {
                sslproxy.SocketConnect.connect(client, remoteSocket, true);
            } finally {
                shell.disconnect();
                session.disconnect();
            }
        } else {
            // No shell was opened, but the session from openSession is still disconnected.
            session.disconnect();
        }
        Logger2.logTrace("SSHProxyHandler", "ssh: ProxyConnection() - End");
    }

    @Override
    public void shutdown() {
        LoggerService.logVerbose("SSHProxyHandler", "ssh: stopProxy()");
        if (clientSocket != null) {
            try {
                clientSocket.close();
            } catch (IOException ignored) {
            }
        }
        if (state.serverSocket != null) {
            try {
                state.serverSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void run() {
        try {
            try {
                if (state.hostConfig.sshLogs)
                    Logger2.logTrace("SSHProxyHandler", "ssh: run(): accept");
                clientSocket = state.serverSocket.accept();
                if (state.hostConfig.sshLogs)
                    Logger2.logTrace("SSHProxyHandler", "ssh: run(): accepted");

                if (clientSocket.getInetAddress().isLoopbackAddress()) {
                    proxyConnection(clientSocket, state.host, state.port);
                } else {
                    LoggerService.logError("SSHProxyHandler", "ssh: run(): wrong connection type");
                }
                clientSocket.close();
            } catch (IOException e) {
                LoggerService.logError("SSHProxyHandler", "ssh: run(): IOException: " + e.getMessage());
                LoggerService.logException("SSHProxyHandler", e);
            }
        } catch (Exception e) {
            LoggerService.logError("SSHProxyHandler", "ssh: Failed to start proxy server: " + e.getMessage());
            LoggerService.logException("SSHProxyHandler", e);
        }
        // The client socket is cleared and the server socket nulled so that a later shutdown has
        // nothing left to close.
        clientSocket = null;
        try {
            if (state.serverSocket != null) {
                state.serverSocket.close();
                state.serverSocket = null;
            }
        } catch (IOException e) {
            LoggerService.logError("SSHProxyHandler", "ssh: Failed to start proxy server: " + e.getMessage());
            LoggerService.logException("SSHProxyHandler", e);
        }
    }
}
