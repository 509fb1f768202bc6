package app.honeywell;

/**
 * Receives the created object on success, or an error message.
 */
public interface ResultListener<T> {
    void onCreate(T object);
    void onError(String error);
}
