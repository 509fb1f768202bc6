/*
 * Reports a configuration outcome as a success flag, or as an error with an id and a message.
 */
package scanner;

public interface ConfigurationCallback {

    void onConfigured(boolean success);

    void onError(int id, String message);
}
