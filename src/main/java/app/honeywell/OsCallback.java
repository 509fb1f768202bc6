/*
 * Reports whether a bind request connected, or why not.
 */
package app.honeywell;

public interface OsCallback {
    void onSuccess();
    void onError(String error);
}
