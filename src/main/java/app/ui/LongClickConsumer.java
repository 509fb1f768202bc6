/*
 * Consumes every long click by returning true, so default long-press handling never runs.
 */
package app.ui;

import android.view.View;

public final class LongClickConsumer implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        Object lock = CustomWebView.LOCK;
        return true;
    }
}
