/*
 * Adapts an OsCallback to a ResultListener: success hands over the static client instance, and
 * errors pass their message through.
 */
package app.honeywell;

public final class CallbackForwarder implements OsCallback {
    public final ResultListener listener;

    @Override
    public final void onSuccess() {
        listener.onCreate(OsServiceClient.instance);
    }

    @Override
    public final void onError(String err) {
        listener.onError(err);
    }

    public CallbackForwarder(ResultListener listener) {
        this.listener = listener;
    }
}
