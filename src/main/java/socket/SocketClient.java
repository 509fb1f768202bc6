/*
 * Serves as the base for socket clients, holding the connection state and the default socket
 * factories. connect4 casts the instance to ProtocolClient, so it works only on an instance of
 * that type. It resolves the host, connects on the stored port, and opens streams plus a line
 * reader and writer in the client's encoding. It then reads the server's greeting, reads a second
 * reply after a 1xx one, and finally calls afterConnect.
 */
package socket;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

import protocol.ProtocolClient;
import textio.LineReader;

public abstract class SocketClient {
    public static final SocketFactory DEFAULT_SOCKET_FACTORY;
    public static final ServerSocketFactory DEFAULT_SERVER_SOCKET_FACTORY;

    public Socket socket;
    public InputStream inputStream;
    public OutputStream outputStream;

    /**
     * A value of 0 lets the connect wait without a limit and also skips the timed wait for the
     * greeting.
     */
    public int connectTimeout = 0;

    public final SocketFactory socketFactory;
    public final ServerSocketFactory serverSocketFactory ;

    public int port;

    static {
        DEFAULT_SOCKET_FACTORY = SocketFactory.getDefault();
        DEFAULT_SERVER_SOCKET_FACTORY = ServerSocketFactory.getDefault();
    }

    public SocketClient() {
        Charset.defaultCharset();
        socket = null;
        inputStream = null;
        outputStream = null;
        port = 0;

        socketFactory = DEFAULT_SOCKET_FACTORY;
        serverSocketFactory = DEFAULT_SERVER_SOCKET_FACTORY;

    }

    /**
      * Opens a socket connection to the given host at {@code port}, sets up
      * the streams and reads the server's initial reply.
      */
    public final void connect4(String inetAddress) {
        try {
            // A host that cannot be resolved throws here, and the exception reaches the caller
            // unchecked through sneakyThrow.
            InetAddress address = InetAddress.getByName(inetAddress);
            Socket socket = socketFactory.createSocket();
            // The socket is stored before connecting, so after a failed connect this field holds
            // the unconnected socket.
            this.socket = socket;
            socket.connect(new InetSocketAddress(address, port), connectTimeout);
            ProtocolClient client = (ProtocolClient) this;
            // A read timeout of 0 makes reads block indefinitely; it is only raised for a while
            // during the greeting below.
            client.socket.setSoTimeout(0);
            client.inputStream = client.socket.getInputStream();
            client.outputStream = client.socket.getOutputStream();
            client.reader = new LineReader(new InputStreamReader(client.inputStream, client.encoding));
            client.writer = new BufferedWriter(new OutputStreamWriter(client.outputStream, client.encoding));
            if (client.connectTimeout > 0) {
                // This saves the current read timeout, which is 0 from above, and the finally
                // block restores it, so later reads are not limited by connectTimeout.
                int soTimeout = client.socket.getSoTimeout();
                client.socket.setSoTimeout(client.connectTimeout);
                try {
                    client.readReply(true);
                    // a preliminary 1xx reply is followed by the final one
                    int replyCode = client.replyCode;
                    // For example, a first reply with code 120 causes a second read, whereas a
                    // code of 200 or above ends the greeting after one read.
                    if (replyCode >= 100 && replyCode < 200) {
                        client.readReply(true);
                    }
                } catch (SocketTimeoutException e) {
                    // A greeting that arrives too late is reported as an IOException, with the
                    // timeout kept as its cause.
                    IOException timeout = new IOException("Timed out waiting for initial connect reply");
                    timeout.initCause(e);
                    throw timeout;
                } finally {
                    client.socket.setSoTimeout(soTimeout);
                }
            } else {
                client.readReply(true);
                int replyCode = client.replyCode;
                if (replyCode >= 100 && replyCode < 200) {
                    client.readReply(true);
                }
            }
            client.afterConnect();
        } catch (Throwable thrown) {
            // Any Throwable, including a checked IOException, propagates unwrapped even though
            // connect4 declares no exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts this, while
        // the original throwable propagates unchanged and the method never returns normally.
        throw (T) thrown;
    }
}
