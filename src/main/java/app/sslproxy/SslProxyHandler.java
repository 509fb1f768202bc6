/*
 * Serves one local client. run accepts a single connection on the configured server socket, opens
 * a TLS socket to the configured host and port, and hands both sockets to SocketConnect.connect.
 * Trust comes from the configured KeyStore when one is set, otherwise from the platform default.
 * When private certificates are rejected, the connection is retried once with system trust. Other
 * failures are reported through the config's listener. shutdown closes both sockets.
 */
package app.sslproxy;

import com.obvitro.common.LoggerService;

import logging.Logger2;

import sslproxy.ProxyServer;
import sslproxy.SocketConnect;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class SslProxyHandler extends ProxyServer {
    public final ServerConfig config;
    /**
     * Set by run once a client is accepted and cleared when run finishes; shutdown reads it to
     * close the live connection.
     */
    public Socket clientSocket = null;

    public SslProxyHandler(ServerConfig serverConfig) {
        this.config = serverConfig;
    }

    /**
     * Builds a client context that trusts only the certificates in keyStore and presents no client
     * key, because the key manager argument is null; any failure is logged and rethrown as a
     * RuntimeException whose message contains the word certificate.
     */
    public static SSLContext createSslContext(KeyStore keyStore) {
        try {
            SSLContext s = SSLContext.getInstance("SSL");
            TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance.init(keyStore);
            s.init(null, instance.getTrustManagers(), new SecureRandom());
            return s;
        } catch (Exception e) {
            String errorString = "ssl: Error during creating SslContext for certificate from assets: " + e.getMessage();
            LoggerService.logError("SSLProxyHandler", errorString);
            LoggerService.logException("SSLProxyHandler", e);
            throw new RuntimeException(errorString);
        }
    }

    @Override
    public final void shutdown() {
        LoggerService.logVerbose("SSLProxyHandler", "ssl: stopProxy()");
        if (clientSocket != null) {
            try {
                clientSocket.close();
            } catch (IOException ignored) {
            }
        }
        // Closing the server socket makes a blocked accept in run throw, so run falls through to
        // its cleanup; close errors are ignored.
        if (config.serverSocket != null) {
            try {
                config.serverSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public final void proxyConnection(Socket socket, String str, int port) {
        ServerConfig serverConfig = config;
        Logger2.trace("SSLProxyHandler", "ssl: ProxyConnection(): " + str + ":" + port);
        // The loop runs at most twice: the only continue clears keyStore, so a second pass uses
        // the default factory and ends at one of the breaks.
        while (true) {
            SSLSocket sSLSocket = null;
            try {
                InetSocketAddress inetSocketAddress = new InetSocketAddress(str, port);
                SocketFactory socketFactory;
                if (serverConfig.keyStore == null) {
                    Logger2.trace("SSLProxyHandler", "ssl: connecting with OS certificates...");
                    socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                } else {
                    Logger2.trace("SSLProxyHandler", "ssl: connecting with private certificates...");
                    // A fresh context is built on each attempt; if building it throws, the message
                    // mentions a certificate, so the catch below falls back to system trust.
                    socketFactory = createSslContext(serverConfig.keyStore).getSocketFactory();
                }
                sSLSocket = (SSLSocket) socketFactory.createSocket();
                sSLSocket.setKeepAlive(true);
                // The connect timeout is in milliseconds; 0 waits without limit.
                sSLSocket.connect(inetSocketAddress, serverConfig.connectTimeout);
                // Forcing the handshake here means a rejected server certificate throws before any
                // relaying starts.
                sSLSocket.startHandshake();
                socket.setKeepAlive(true);
                SocketConnect.connect(socket, sSLSocket, false);
            } catch (Exception e) {
                if (sSLSocket != null) {
                    try {
                        sSLSocket.close();
                    } catch (IOException ignored) {
                    }
                }
                LoggerService.logError("SSLProxyHandler", "ssl: ProxyConnection(): exception error: " + e.getMessage());
                e.printStackTrace();
                // Certificate failures are matched by lowercased message text; with system trust
                // they go only to onCertificateError, while a null message or one without either
                // keyword falls through to onError.
                if (serverConfig.keyStore == null) {
                    if (e.getMessage() != null) {
                        String lowerCase = e.getMessage().toLowerCase();
                        if (lowerCase.contains("certpathvalidatorexception") || lowerCase.contains("certificate")) {
                            serverConfig.listener.onCertificateError(e.getMessage());
                            break;
                        }
                    }
                } else if (e.getMessage() != null) {
                    String lowerCase2 = e.getMessage().toLowerCase();
                    if (lowerCase2.contains("certpathvalidatorexception") || lowerCase2.contains("certificate")) {
                        // Private certificates were rejected: retry with the system trust store
                        serverConfig.keyStore = null;
                        continue;
                    }
                }
                serverConfig.listener.onError(e.getMessage());
            }
            break;
        }
        Logger2.trace("SSLProxyHandler", "ssl: ProxyConnection() - End");
    }

    @Override
    public final void run() {
        ServerConfig serverConfig = this.config;
        try {
            try {
                Logger2.trace("SSLProxyHandler", "ssl: run(): accept");
                // accept is called once, so each handler serves a single client before tearing
                // down its server socket below.
                Socket accept = serverConfig.serverSocket.accept();
                this.clientSocket = accept;
                Logger2.trace("SSLProxyHandler", "ssl: run(): accepted");
                // Peers that are not on loopback are logged and closed without being proxied.
                if (this.clientSocket.getInetAddress().isLoopbackAddress()) {
                    proxyConnection(this.clientSocket, serverConfig.name, serverConfig.port);
                } else {
                    LoggerService.logError("SSLProxyHandler", "ssl: run(): wrong connection type");
                }
                this.clientSocket.close();
            } catch (IOException e) {
                LoggerService.logError("SSLProxyHandler", "ssl: run(): IOException: " + e.getMessage());
                LoggerService.logException("SSLProxyHandler", e);
            }
        } catch (Exception e) {
            LoggerService.logError("SSLProxyHandler", "ssl: Failed to start proxy server: " + e.getMessage());
            LoggerService.logException("SSLProxyHandler", e);
        }
        // Cleanup runs on every path: the client reference is dropped and the server socket is
        // closed and nulled, so a later shutdown finds nothing to close.
        this.clientSocket = null;
        try {
            ServerSocket serverSocket = serverConfig.serverSocket;
            if (serverSocket != null) {
                serverSocket.close();
                serverConfig.serverSocket = null;
            }
        } catch (IOException e) {
            LoggerService.logError("SSLProxyHandler", "ssl: Failed to start proxy server: " + e.getMessage());
            LoggerService.logException("SSLProxyHandler", e);
        }
    }
}
