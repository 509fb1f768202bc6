/*
 * Delays broadcasts of the SET_DISPLAY_SCREEN action and keeps only the newest: each call replaces
 * the pending intent and reposts one send task on the main looper.
 */
package js.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import logging.Logger2;

public final class ProGloveDelayer {

    public final Context context;
    public final Handler handler;
    /**
     * Set by sendProGloveIntent and read and cleared by sendTask, all on the main looper's task.
     */
    public Intent pendingIntent;
    public final Runnable sendTask;

    public ProGloveDelayer(Context context) {
        this.handler = new Handler(Looper.getMainLooper());

        this.sendTask = new Runnable() {
            @Override
            public final void run() {
                boolean sendOK = pendingIntent != null;
                Logger2.P("ProGloveIntentMode", "intents: sending Intent: " + sendOK);
                if (sendOK) {
                    context.sendBroadcast(pendingIntent);
                    // Cleared after sending so a later run without a new intent sends nothing.
                    pendingIntent = null;
                }
            }
        };

        this.context = context;
        this.pendingIntent = null;
    }

    // display-screen intents are delayed; a newer one replaces the one still waiting
    public boolean sendProGloveIntent(Intent intent, int displayMode) {
        // displayMode is the delay in milliseconds, e.g. 500 sends 500 ms after the last call;
        // other actions return false so the caller broadcasts them itself.
        if (intent.getAction().equals("com.proglove.api.SET_DISPLAY_SCREEN")) {
            Logger2.P("ProGloveIntentMode", "intents: sendProGloveIntent(): " + displayMode);
            pendingIntent = intent;
            handler.removeCallbacks(sendTask);
            handler.postDelayed(sendTask, displayMode);
            return true;
        }
        return false;
    }
}
