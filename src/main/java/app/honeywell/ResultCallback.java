package app.honeywell;

/**
 * Told when the OS service answers a dispatched request.
 */
public interface ResultCallback {
    void onSuccess();
}
