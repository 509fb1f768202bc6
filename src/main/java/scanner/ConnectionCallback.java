/*
 * Reports a successful connection, or an error naming the host, port and message.
 */
package scanner;

public interface ConnectionCallback {

    void onConnected();

    void onError(String hostname, int port, String message);
}
