/*
 * Shows the SSH username and password prompt for a host and lets a scanner fill it in. show()
 * builds fresh views and the AlertDialog, then hands the positive button to
 * SshPasswordClickListener and the dismissal to DialogDismissListener. Since the constructor
 * registers the instance with the default EventBus, scanner responses reach eventBroadcastResult
 * on the main thread.
 */
package app.terminal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.events.UIEventBCResponse;
import com.zalbevel.emulator.service.ZalbeVelService;

import org.greenrobot.eventbus.ThreadMode;

import app.dialogs.DialogDismissListener;
import app.dialogs.UiActionTask;
import config.ConfigurationManager;
import config.HostConnection;

@SuppressWarnings({"WeakerAccess", "squid:S00116"})
public final class SshPasswordDialog {

    public final ZalbeVelService service;
    public final Activity activity;
    public final ConfigurationManager settings;
    public final ZalbeVelApi api;
    // Starts false and is set to true by SshPasswordClickListener on a valid submit.
    public boolean submitted;
    public final DialogCallback callback;
    // Assigned by show(); eventBroadcastResult reads it without a null check, so show() must run
    // before a scanner response arrives.
    public AlertDialog alertDialog;

    // An inner class, so it can inflate from the outer activity; each show() makes a fresh set.
    public final class DialogViews {

        public final View layout;
        public final EditText usernameField;
        public final EditText passwordField;

        public DialogViews() {
            layout = LayoutInflater.from(activity).inflate(R.layout.ssh_password_dialog, null);
            usernameField = layout.findViewById(R.id.username);
            passwordField = layout.findViewById(R.id.password);
        }
    }

    // Declares no methods; it only types the callback passed to the constructor.
    public interface DialogCallback {
    }

    public SshPasswordDialog(ZalbeVelService service, Activity activity, ProcessIdDialogOkListener callback)
    {
        this.service = service;
        this.activity = activity;
        this.settings = ConfigurationManager.INSTANCE;
        this.api = ZalbeVelApi.INSTANCE;
        this.submitted = false;
        this.callback = callback;

        EventBus.getDefault().register(this);
    }

    /**
     * Asks for the SSH user and password of a host; the positive button checks and connects, any
     * other close disconnects.
     */
    public final void show(HostConnection session, boolean autoConnect) {
        DialogViews views = new DialogViews();
        alertDialog = new AlertDialog.Builder(activity)
                .setTitle("SSH")
                .setView(views.layout)
                .setPositiveButton(settings.getString(101), null)
                .setNegativeButton(settings.getString(100), null)
                .create();
        alertDialog.setOnDismissListener(new DialogDismissListener(this, 1));
        alertDialog.show();
        // getButton() returns the button only after show(), and a listener set directly on it
        // replaces the default one that would dismiss the dialog, so an invalid entry leaves the
        // dialog open.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new SshPasswordClickListener(this, views, session, autoConnect));
        activity.runOnUiThread(new UiActionTask(14, this, views.usernameField));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBroadcastResult(final UIEventBCResponse event)
    {
        if (!event.isScannerResponse()) {
            return;
        }

        EditText usernameField = alertDialog.findViewById(R.id.username);
        EditText passwordField = alertDialog.findViewById(R.id.password);

        if (usernameField != null && passwordField != null) {
            // A scan into the username moves focus to the password; a scan into the password fills
            // it and presses the positive button, which checks and submits as if tapped.
            if (usernameField.hasFocus()) {
                usernameField.setText(event.getData());
                passwordField.requestFocus();
            }
            else if (passwordField.hasFocus()) {
                passwordField.setText(event.getData());
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
    }

}
