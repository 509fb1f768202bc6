// Stand-in for a terminal host (the telnet server the emulator connects to), for the terminal jobs.
package stubs.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain TCP server: each connection gets a screen with an "Enter item:" prompt, typed bytes are
 * echoed, and ENTER answers with a new screen built from the typed line. A line that starts with
 * '@' is sent back as a host event (ESC ] zv:<rest> BEL) that the engine raises in the app; one
 * that starts with '=' is the engine's answer to such an event, and is shown as that.
 */
public final class TerminalHost implements AutoCloseable {

    static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240;
    static final String CLEAR = "\u001b[2J\u001b[H";
    static final String CRLF = "\r\n";

    private final int requestedPort;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile ServerSocket server;
    private volatile int sessions;

    public TerminalHost(int port) {
        requestedPort = port;
    }

    /** Binds before returning, so a client may connect at once. Port 0 picks a free port. */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
        server = s;
        Thread t = new Thread(this::acceptLoop, "TerminalHost-" + s.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        ServerSocket s = server;
        return s != null ? s.getLocalPort() : requestedPort;
    }

    @Override
    public synchronized void close() {
        ServerSocket s = server;
        server = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        for (Socket c : clients) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        clients.clear();
    }

    private void acceptLoop() {
        ServerSocket s = server;
        while (s != null && !s.isClosed()) {
            try {
                Socket c = s.accept();
                clients.add(c);
                int number = ++sessions;
                Thread t = new Thread(() -> serve(c, number), "TerminalHost-session-" + number);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket, int number) {
        try (socket) {
            socket.setTcpNoDelay(true);
            new Session(socket.getInputStream(), socket.getOutputStream(), number).run();
        } catch (SocketException ignored) {
            // closed by either side
        } catch (IOException e) {
            System.err.println("TerminalHost: session " + number + ": " + e);
        } finally {
            clients.remove(socket);
        }
    }

    /** One connection: a small line editor behind a telnet-style byte stream. */
    static final class Session {
        private final PushbackInputStream in;
        private final OutputStream out;
        private final int number;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();
        private int count;

        Session(InputStream in, OutputStream out, int number) {
            this.in = new PushbackInputStream(in);
            this.out = out;
            this.number = number;
        }

        void run() throws IOException {
            // Asks for options the client is expected to refuse; the answers are read and dropped.
            out.write(new byte[] {(byte) IAC, (byte) DO, 24, (byte) IAC, (byte) WILL, 1, (byte) IAC, (byte) WILL, 3});
            screen("Session " + number + ", no item yet", "");
            int b;
            boolean afterCr = false;
            while ((b = in.read()) >= 0) {
                if (b == IAC) {
                    skipCommand();
                    continue;
                }
                if (b == 0x1b) {
                    skipEscape();
                    continue;
                }
                if (afterCr && (b == '\n' || b == 0)) {
                    afterCr = false;
                    continue;
                }
                afterCr = b == '\r';
                if (b == '\r' || b == '\n') {
                    enter();
                } else if (b == 8 || b == 0x7f) {
                    backspace();
                } else if (b >= 0x20) {
                    type(b);
                } else {
                    // a control character (CTRL+key) shows as ^X
                    type('^');
                    type(b + 0x40);
                }
            }
        }

        private void enter() throws IOException {
            String typed = line.toString(StandardCharsets.UTF_8);
            line.reset();
            count++;
            if (typed.equals("logout")) {
                // the host ends the session
                screen("Goodbye", "");
                throw new SocketException("logout");
            }
            if (typed.startsWith("@")) {
                // a host program's request to the emulator's engine (an event it raises in the app), as OSC zv:
                out.write(("\u001b]zv:" + typed.substring(1) + "\u0007").getBytes(StandardCharsets.UTF_8));
                screen("Event sent: " + typed.substring(1), "items: " + count);
                return;
            }
            if (typed.startsWith("=")) {
                // the engine's answer to a host event (net, intent, widget), as "=<request> <name>: <answer>"
                screen("Answer: " + typed.substring(1), "items: " + count);
                return;
            }
            screen("You typed: " + typed, "Length: " + typed.length() + ", items: " + count);
        }

        private void type(int b) throws IOException {
            line.write(b);
            out.write(b);
            out.flush();
        }

        private void backspace() throws IOException {
            byte[] bytes = line.toByteArray();
            if (bytes.length == 0) {
                return;
            }
            // drops a whole UTF-8 sequence, not just its last byte
            int end = bytes.length - 1;
            while (end > 0 && (bytes[end] & 0xC0) == 0x80) {
                end--;
            }
            line.reset();
            line.write(bytes, 0, end);
            out.write("\b \b".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }

        private void screen(String first, String second) throws IOException {
            StringBuilder s = new StringBuilder(CLEAR);
            s.append("ZalbeVel stand-in host").append(CRLF);
            s.append("----------------------").append(CRLF);
            s.append(first).append(CRLF);
            s.append(second).append(CRLF).append(CRLF);
            s.append("Enter item: ");
            out.write(s.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** After IAC: option negotiation is three bytes, subnegotiation runs to IAC SE. */
        private void skipCommand() throws IOException {
            int cmd = in.read();
            if (cmd == DO || cmd == DONT || cmd == WILL || cmd == WONT) {
                in.read();
            } else if (cmd == SB) {
                int prev = 0, b;
                while ((b = in.read()) >= 0 && !(prev == IAC && b == SE)) {
                    prev = b;
                }
            }
        }

        /** Keys such as arrows come as ESC [ ... or ESC O x; they are not part of a line. */
        private void skipEscape() throws IOException {
            int b = in.read();
            if (b == '[') {
                while ((b = in.read()) >= 0 && (b < 0x40 || b > 0x7e)) {
                    // parameters
                }
                if (b == 'M') {
                    // a mouse report: button, column and row, each plus 32 (1-based)
                    int button = in.read() - 32, col = in.read() - 32, row = in.read() - 32;
                    screen((button == 0 ? "Clicked" : "Double-clicked") + ": row " + row + ", column " + col,
                            "items: " + count);
                }
            } else if (b == 'O') {
                in.read();
            } else if (b >= 0x20) {
                // ESC before a character is ALT+character, shown as M-x
                type('M');
                type('-');
                type(b);
            } else if (b >= 0) {
                in.unread(b);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2323;
        TerminalHost host = new TerminalHost(port);
        host.start();
        System.out.println("TerminalHost listening on 127.0.0.1:" + host.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(host::close));
        Thread.currentThread().join();
    }
}
