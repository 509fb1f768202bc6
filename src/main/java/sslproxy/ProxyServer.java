package sslproxy;

import java.net.ServerSocket;
import java.security.KeyStore;

@SuppressWarnings("WeakerAccess")
public abstract class ProxyServer extends Thread {
    /**
     * ProxyManager.disconnect calls this before it drops the entry from its list.
     */
    public abstract void shutdown();

    @SuppressWarnings("WeakerAccess")
    public static final class ServerConfig {
        public int port;
        public ServerSocket serverSocket;
        public String name;
        public KeyStore keyStore;
        public ProxyManager.Listener listener;
        public int connectTimeout;
    }

}
