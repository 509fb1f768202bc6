// Stand-in for a TLS front end before a terminal host (the server an SSL host of a process connects to), on the JDK.
package stubs.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * Listens with TLS on 127.0.0.1, showing the certificate of one key entry of a PKCS12 keystore, and relays the plain
 * bytes of each connection to a host on 127.0.0.1 and back.
 */
public final class TlsRelay implements AutoCloseable {
    private final int port, targetPort;
    private final String keystore, alias;
    private final char[] password;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private volatile ServerSocket server;

    public TlsRelay(int port, String keystore, char[] password, String alias, int targetPort) {
        this.port = port;
        this.keystore = keystore;
        this.password = password;
        this.alias = alias;
        this.targetPort = targetPort;
    }

    /** Binds before returning. Port 0 picks a free port. */
    public synchronized void start() throws Exception {
        KeyStore all = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            all.load(in, password);
        }
        // only the chosen entry, so that entry's certificate is the one shown
        KeyStore one = KeyStore.getInstance("PKCS12");
        one.load(null, null);
        one.setEntry(alias, all.getEntry(alias, new KeyStore.PasswordProtection(password)), new KeyStore.PasswordProtection(password));
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(one, password);
        // the JVM's first TLS provider (under Robolectric Conscrypt, as on Android)
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        SSLServerSocket s = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server = s;
        thread("TlsRelay-" + port, this::acceptLoop);
    }

    public int getPort() {
        ServerSocket s = server;
        return s != null ? s.getLocalPort() : port;
    }

    @Override
    public synchronized void close() {
        ServerSocket s = server;
        server = null;
        closeQuietly(s);
        sockets.forEach(TlsRelay::closeQuietly);
        sockets.clear();
    }

    private void acceptLoop() {
        ServerSocket s = server;
        while (s != null && !s.isClosed()) {
            try {
                Socket client = s.accept();
                sockets.add(client);
                thread("TlsRelay-client", () -> relay((SSLSocket) client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(SSLSocket client) {
        try {
            client.startHandshake();
            Socket host = new Socket(InetAddress.getLoopbackAddress(), targetPort);
            sockets.add(host);
            thread("TlsRelay-up", () -> pump(client, host));
            pump(host, client);
        } catch (IOException e) {
            // a client that refuses the certificate ends the handshake here
            System.err.println("TlsRelay " + port + ": " + e);
            closeQuietly(client);
        }
    }

    /** Copies from one socket to the other until either closes, then closes both. */
    private void pump(Socket from, Socket to) {
        byte[] buffer = new byte[4096];
        try (InputStream in = from.getInputStream()) {
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // closed by either side
        } finally {
            closeQuietly(from);
            closeQuietly(to);
            sockets.remove(from);
            sockets.remove(to);
        }
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
