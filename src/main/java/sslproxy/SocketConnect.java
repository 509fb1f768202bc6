/*
 * Copies bytes between two sockets, one direction per thread. connect builds one or two
 * SocketConnect threads, starts them and blocks until they end. Each thread reads from its inbound
 * socket and writes to its outbound socket until end of stream or an I/O error. It then retries
 * with fresh streams only while its peer thread is still alive. In client mode only the
 * outbound-to-inbound thread runs, and it has no peer.
 */
package sslproxy;

import logging.Logger2;

import com.obvitro.common.LoggerService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketConnect extends Thread {
    public final String label;
    public InputStream input;
    public OutputStream output;
    public final Socket inbound;
    public final Socket outbound;
    public final Thread peer;

    public SocketConnect(
            String label,
            Socket inbound,
            Socket outbound,
            SocketConnect peer) throws IOException {
        // Both streams are taken here, so an IOException reaches connect's catch before any
        // thread starts.
        this.input = inbound.getInputStream();
        // Streams are fetched once here and refetched in run only on a restart.
        this.output = outbound.getOutputStream();
        this.label = label;
        this.peer = peer;
        this.inbound = inbound;
        this.outbound = outbound;
        LoggerService.logWarning(LOG_SOCKETCONNECT, "ssl: ssh: " + label
                + ": from port: " + inbound.getPort()
                + ", to port: " + outbound.getPort()
        );
    }

    @Override
    public void run() {
        Socket inbound = this.inbound;
        // Each pass reads up to 512 bytes and writes back exactly the count that read returned, so
        // a short read is forwarded as is.
        byte[] buffer = new byte[0x200];
        LoggerService.logError(LOG_SOCKETCONNECT, "ssl: ssh: run() - Start: " + label);
        for (;;) {
            Logger2.debug(LOG_SOCKETCONNECT, "ssl: ssh: run(): in while");
            try {
                for (;;) {
                    int length = input.read(buffer);
                    // read returns -1 at end of stream. Closing a stream obtained from a Socket
                    // also closes that socket, so the opposite thread using the same socket sees
                    // its stream end too.
                    if (length < 0) {
                        input.close();
                        output.close();
                        break;
                    }
                    output.write(buffer, 0, length);
                }
            } catch (IOException e) {
                // read or write failed; close both streams, then fall through to the restart check
                try {
                    input.close();
                } catch (IOException ignore) {
                }
                try {
                    output.close();
                } catch (IOException ignore) {
                }
            }
            Logger2.debug(LOG_SOCKETCONNECT, "ssl: ssh: run(): closing down");
            // Only the "second, first" thread built by connect in non-client mode has a peer.
            // Every other thread stops after its first close.
            if ((peer == null) || !peer.isAlive()) {
                break;
            }

            // while the peer is still running, retry with fresh streams from the same sockets
            try {
                Logger2.debug(LOG_SOCKETCONNECT, "ssl: ssh: run() - RE-Start: " + label);
                // Both sockets are asked again for streams. If either call throws, the catch below
                // ends the thread.
                input = inbound.getInputStream();
                output = outbound.getOutputStream();
                inbound.setKeepAlive(true);
            } catch (IOException e) {
                LoggerService.logError(LOG_SOCKETCONNECT, "ssl: ssh: SocketConnect dies: (" + label + "): " + e.getMessage());
                LoggerService.logException(LOG_SOCKETCONNECT, e);
                break;
            }
        }
        LoggerService.logError(LOG_SOCKETCONNECT, "ssl: ssh: run() - End: " + label);
    }

    /**
     * When isClient is false, the first thread copies inbound to outbound, and the second copies
     * back with first as its peer. Interrupts during join are swallowed, so an interrupt while
     * waiting on first moves on to waiting on second.
     */
    public static void connect(Socket inbound, Socket outbound, boolean isClient) {
        Logger2.debug(LOG_SOCKETCONNECT, "ssl: ssh: connect() - Start: " + isClient);
        SocketConnect first = null;
        try {
            if (!isClient) {
                first = new SocketConnect("first, second", inbound, outbound, null);
                first.start();
            }
            // The socket order is swapped, so this thread copies outbound to inbound.
            Thread second = new SocketConnect("second, first", outbound, inbound, first);
            second.start();
            if (first != null) {
                try {
                    first.join();
                } catch (InterruptedException ignore) {
                }
            }
            try {
                second.join();
            } catch (InterruptedException ignore) {
            }
        } catch (IOException e) {
            Logger2.debug(LOG_SOCKETCONNECT, "ssl:ssh:errors: exception: " + e.getMessage());
            e.printStackTrace();
        }
        Logger2.debug(LOG_SOCKETCONNECT, "ssl:ssh: connect() - End");
    }

    private static final String LOG_SOCKETCONNECT = "SocketConnect";
}
