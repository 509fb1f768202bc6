/*
 * Sets up an SSL proxy for each host connection the base manager accepts. It loads X.509
 * certificates from certificatesFolder into a KeyStore and opens a loopback server socket on a
 * free port. It then starts an SslProxyHandler for that socket, records the local address and port
 * in a ProxyEntry added to proxies, and starts a TunnelWaiter thread for the entry. It returns
 * true only when all of this succeeds.
 */
package app.sslproxy;

import android.text.TextUtils;

import com.obvitro.common.LoggerService;

import config.HostConnection;

import app.feedback.SslCallbacks;

import logging.Logger2;

import sslproxy.ProxyManager;
import sslproxy.ProxyServer;

import app.tunnel.TunnelWaiter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class SslProxyProvider extends ProxyManager {
    public SslProxyProvider(SslCallbacks sslCallbacks) {
        super("ssl", sslCallbacks);
    }

    @Override
    public final boolean canConnect(HostConnection hostConnection) {
        if (super.canConnect(hostConnection)) {
            Logger2.trace("SSLManager", "ssl: connect(): create new ProxyHelper()");
            ProxyServer.ServerConfig serverConfig = new ProxyServer.ServerConfig();
            serverConfig.name = hostConnection.host;
            serverConfig.port = hostConnection.port;
            serverConfig.connectTimeout = hostConnection.connectTimeout;
            KeyStore keyStore;
            Logger2.trace("SSLManager", "ssl: getAllCertificates - Start");
            // Without a folder the KeyStore stays null, so the handler uses the platform's default
            // trust.
            if (TextUtils.isEmpty(certificatesFolder)) {
                LoggerService.logWarning("SSLManager", "ssl: no certificates folder set");
                keyStore = null;
            } else {
                // Aliases count only parsed certificates: for files read as valid, invalid, valid,
                // the entries are ca1 and ca2. The KeyStore is created on the first success, so a
                // folder with no readable certificate also yields null.
                int index = 1;
                KeyStore keyStore2 = null;
                // listFiles returns null when the path is not a readable directory, and then no
                // certificates are loaded.
                File[] files = new File(certificatesFolder).listFiles();
                if (files != null) {
                    for (File file : files) {
                        InputStream inputStream = null;
                        try {
                            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                            inputStream = new FileInputStream(file);
                            Certificate certificate = certificateFactory.generateCertificate(inputStream);
                            Logger2.debug("SSLManager", "ssl: found certificate: ca" + index + "=" + ((X509Certificate) certificate).getSubjectDN());
                            if (keyStore2 == null) {
                                keyStore2 = KeyStore.getInstance(KeyStore.getDefaultType());
                                keyStore2.load(null, null);
                            }
                            int i = index;
                            index = i + 1;
                            keyStore2.setCertificateEntry("ca" + i, certificate);
                        } catch (Exception e) {
                            LoggerService.logError("SSLManager", "ssl:errors: invalid ssl certificate: " + e.getMessage());
                            LoggerService.logException("SSLManager", e);
                        }
                        // The stream is closed after each file whether parsing succeeded or not;
                        // it is null only when opening the file failed.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
                keyStore = keyStore2;
                Logger2.trace("SSLManager", "ssl: getAllCertificates - End");
            }
            serverConfig.keyStore = keyStore;
            serverConfig.listener = listener;
            try {
                // Port 0 lets the system pick a free port, with a backlog of 50, bound to
                // loopback; the chosen port is read back below.
                serverConfig.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                ProxyEntry proxyEntry = new ProxyEntry();
                proxyEntry.sessionId = hostConnection.sessionId;
                // the engine connects to the proxy where it listens, on loopback
                proxyEntry.name = InetAddress.getLoopbackAddress().getHostAddress();
                proxyEntry.port = serverConfig.serverSocket.getLocalPort();
                proxyEntry.proxy = new SslProxyHandler(serverConfig);
                // The handler is started before the entry joins proxies; an IOException from
                // opening the server socket returns false without adding an entry.
                proxyEntry.proxy.start();
                proxies.add(proxyEntry);
                new Thread(new TunnelWaiter(proxyEntry, 1)).start();
                return true;
            } catch (IOException e) {
                LoggerService.logException("SSLManager", e);
                return false;
            }
        }
        return false;
    }
}
