package app.terminal;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import actionbar.ActionBarController;
import app.connection.TaskRunner;
import app.dialogs.MessageDialog;
import app.dialogs.MessageDialog2;
import app.dialogs.TerminalActivity;
import app.dialogs.TerminalUiRunnable;
import app.dialogs.UiActionTask;
import ui.emulator.KeyboardAddTask;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.WifiInfoPopup;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.APIErrorMessage;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.custom_views.AdditionalKeyboardView;
import com.zalbevel.emulator.custom_views.CustomViewPager;
import com.zalbevel.emulator.custom_views.TerminalView;
import com.zalbevel.emulator.custom_views.keyboard.ZalbeVelKeyboard;
import com.zalbevel.emulator.events.UIEventErrorOccurred;
import com.zalbevel.emulator.events.UIEventErrorRemove;
import com.zalbevel.emulator.events.UIEventScreenChanged;
import com.zalbevel.emulator.hardware_key_handler.KeyConverter;
import com.zalbevel.emulator.new_process_select.SelectNewProcessActivity;
import com.zalbevel.emulator.service.ZalbeVelService;
import com.zalbevel.emulator.service.listeners.OnNetworkEventListener;

import config.ConfigurationManager;
import config.HostConnection;
import config.ProcessSession;
import keyboard.style.StyleCache;
import logging.Logger2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The terminal session: connects the hosts of the selected process through the service, shows each
 * process in its own TerminalView, and handles keyboards, dialogs and process switching.
 */
public class TerminalWindow2 extends TerminalActivity
        implements MessageDialog.DialogOwner, TerminalView.TerminalClickListener, TerminalView.KeyPressListener {

    /** Guards connection and pendingChange, which the service threads read. */
    public static final Object hostLock = new Object();

    public final ZalbeVelApi api = ZalbeVelApi.INSTANCE;
    public final ConfigurationManager appSettings = ConfigurationManager.INSTANCE;

    public Profile profile;
    public ProcessSession currentProcess;
    public HostConnection connection;
    public final ViewRegistry viewMap = new ViewRegistry();

    public HostChangeListener pendingChange;
    public HostConnection pendingHost;
    public HostConnection pendingReconnect;
    public HostConnection pendingCalibrationHost;
    public TerminalTask pendingSwitchTask;
    public boolean processPending;
    public boolean finishRequested;
    public boolean initialized;
    public boolean pagerReady;
    public boolean swipeEnabled;
    public boolean swipeKeyboardEnabled;
    public boolean skipResize;
    public boolean voiceEnabled;

    public MessageDialog activeDialog;
    public MessageDialog retryDialog;
    public MessageDialog2 messageDialog;
    public WifiInfoPopup popup;

    public View rootView;
    public View progressLayout;
    public View progressView;
    public TextView progressText;
    public CustomViewPager viewPager;
    public TerminalPagerAdapter viewPagerHolder;
    public RelativeLayout keyboardRoot;
    public RelativeLayout paneView;
    public View webViewPane;
    public AdditionalKeyboardView additionalKeyboard;
    public TerminalView terminalView;
    public int keyboardHeight;

    public Intent serviceIntent;
    public boolean serviceBound;
    public ActivityResultLauncher<Intent> resultLauncher;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceBound = true;
            if (service == null) service = ZalbeVelService.instance;
            initializeActivity();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * The terminal views of the processes shown in this window. A view's id is its session id.
     */
    public static final class ViewRegistry {
        public final ArrayList<TerminalView> views = new ArrayList<>();

        public TerminalView findView(int id) {
            for (TerminalView view : views) {
                if (view.getId() == id) return view;
            }
            return null;
        }

        public TerminalView getView(ProcessSession process) {
            return process == null ? null : findView(process.sessionId);
        }
    }

    /**
     * Network events of the service for the current host.
     */
    public static final class NetworkEventHandler implements OnNetworkEventListener {
        public final TerminalWindow2 terminal;

        /** What the user chose after a connection error. */
        public static final class ErrorMessage {
            public final boolean reconnect;
            public final boolean disconnect;
            public final boolean exit;

            public ErrorMessage(boolean reconnect, boolean disconnect, boolean exit) {
                this.reconnect = reconnect;
                this.disconnect = disconnect;
                this.exit = exit;
            }

            @Override
            public String toString() {
                return "reconnect: " + reconnect + ", disconnect: " + disconnect + ", exit: " + exit;
            }
        }

        public NetworkEventHandler(TerminalWindow2 terminal) {
            this.terminal = terminal;
        }

        /** The service's reconnect timer fired for the current host. */
        public void onNetworkEvent(int sessionId) {
            synchronized (hostLock) {
                if (terminal.connection == null || terminal.connection.sessionId != sessionId) return;
            }
            terminal.handler.post(new ActionRunnable(this, 1));
        }

        public void onHostChanged(int sessionId) {
            terminal.runOnUiThread(() -> terminal.showHost(sessionId));
        }
    }

    /**
     * A host change asked for by switchProcess; done once the service reports it.
     */
    public static final class HostChangeListener {
        public final TerminalWindow2 terminal;
        public final HostConnection host;

        public HostChangeListener(TerminalWindow2 terminal, HostConnection host) {
            this.terminal = terminal;
            this.host = host;
        }

        /** A null host means the service has no host left. */
        public void onHostChanged(HostConnection changed) {
            synchronized (hostLock) {
                if (terminal.pendingChange == this) terminal.pendingChange = null;
            }
            // The voice engine starts over with each host.
            if (terminal.voiceEnabled) terminal.handler.post(new TaskRunner(this, 18));
            if (changed == null) {
                terminal.finish();
            } else {
                terminal.runOnUiThread(() -> terminal.showHost(changed.sessionId));
            }
        }
    }

    /**
     * Starts the first host once the terminal view exists; tells the user when there is none.
     */
    public static final class FirstHostStarter implements Runnable {
        public final TerminalWindow2 terminal;
        public final TerminalView view;

        public FirstHostStarter(TerminalWindow2 terminal, TerminalView view) {
            this.terminal = terminal;
            this.view = view;
        }

        @Override
        public void run() {
            if (!terminal.startFirstHost()) {
                terminal.handler.post(new TaskRunner(this, 19));
            }
        }
    }

    /**
     * Gives the pager the terminal view's size after the next layout pass.
     */
    public static final class LayoutUpdater implements Runnable {
        public final TerminalWindow2 terminal;
        public final TerminalView view;
        public final RelativeLayout.LayoutParams layoutParams;

        public LayoutUpdater(TerminalWindow2 terminal, TerminalView view, RelativeLayout.LayoutParams layoutParams) {
            this.terminal = terminal;
            this.view = view;
            this.layoutParams = layoutParams;
        }

        @Override
        public void run() {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new PaneLayoutListener(this));
            view.requestLayout();
        }
    }

    /**
     * Runs once the keyboard has its height: the terminal gets the rest of the screen.
     */
    public final class KeyboardReadyTask implements Runnable {
        public final TerminalView view;
        public final Runnable next;

        public KeyboardReadyTask(TerminalView view, Runnable next) {
            this.view = view;
            this.next = next;
        }

        @Override
        public void run() {
            keyboardHeight = view.getKeyboard() == null ? 0 : view.getKeyboard().getHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, contentView.getHeight() - keyboardHeight);
            handler.post(new LayoutUpdater(TerminalWindow2.this, view, params));
            if (next != null) next.run();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_window);
        setupPresenter(new ActionBarController(this, (Object) null), true);

        rootView = findViewById(R.id.mainView);
        progressLayout = findViewById(R.id.progressLayout);
        progressView = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressText);
        paneView = findViewById(R.id.keyboardPane);
        additionalKeyboard = findViewById(R.id.additionalKeyboard);
        viewPager = findViewById(R.id.terminalPager);
        viewPagerHolder = new TerminalPagerAdapter(this);
        viewPager.setAdapter(viewPagerHolder);

        profile = appSettings.currentProfile;
        if (profile != null) currentProcess = profile.getPage(profile.getSelectedProcessId());

        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new TerminalActivityCallbacks(this));

        // The service is bound after the first layout, when the views have their sizes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new TerminalLayoutListener(this));
    }

    /**
     * Called once the service is bound: takes its events and starts the first host.
     */
    public void initializeActivity() {
        if (initialized || service == null || currentProcess == null) return;
        initialized = true;
        // Screen, error and title bar events reach the window from here on.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        service.networkListener = new NetworkEventHandler(this);
        service.terminalWindow = this;
        // Told when the service has no host left, which closes this window.
        service.hostTask = new HostChangeListener(this, null);
        TerminalView view = addTerminalView(currentProcess);
        // A grid-mode view clears its screen 99 ms after it is made, so the host starts after that.
        handler.postDelayed(new FirstHostStarter(this, view), 111);
    }

    /**
     * Creates the view of a process in the terminal page, or returns the one it has.
     */
    public TerminalView addTerminalView(ProcessSession process) {
        TerminalView view = viewMap.getView(process);
        if (view == null) {
            view = new TerminalView(this, process);
            view.setOnTerminalViewClickListener(this);
            view.setOnKeyPressListener(this);
            keyboardRoot.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // focus, the process's scroll and swipe settings, and the registry
            new TerminalUiRunnable(this, view, process, 2).run();
        }
        for (TerminalView other : viewMap.views) {
            other.setVisibility(other == view ? View.VISIBLE : View.GONE);
        }
        terminalView = view;
        return view;
    }

    /**
     * Returns false when the process has no host.
     */
    public boolean startFirstHost() {
        HostConnection host = currentProcess.findHostById(currentProcess.selectedHostId);
        if (host == null && !currentProcess.hosts.isEmpty()) host = currentProcess.hosts.get(0);
        if (host == null) return false;
        startHostConnection(host, false);
        return true;
    }

    public void startHostConnection(HostConnection host, boolean force) {
        synchronized (hostLock) {
            connection = host;
        }
        runOnUiThread(new UiActionTask(16, this, appSettings.getString(605)));
        handler.post(new KeyboardAddTask(this, host, force));
    }

    public void connectToHost(HostConnection host, boolean force) {
        if (!host.connected && api.isHostSshUserPwd(host.hostId, host.sessionId)) {
            new SshPasswordDialog(service, this, new ProcessIdDialogOkListener(this, host)).show(host, force);
            return;
        }
        if (!service.connectToHost(host, force)) {
            showProgress(false);
            service.postError(2, 0, appSettings.getString(120), null);
            return;
        }
        runOrDelay(host.session, 111);
    }

    /**
     * Shows the process once its view is laid out, else tries again after delayMs.
     */
    public void runOrDelay(ProcessSession process, int delayMs) {
        TerminalView view = viewMap.getView(process);
        if (view == null || view.getWidth() == 0) {
            handler.postDelayed(new TerminalTask(this, 3), delayMs);
            return;
        }
        service.setViewportSize(view.getVisibleRows(), view.getVisibleCols(), true);
        updateKeyboardState();
        showProgress(false);
    }

    public void switchProcess(ProcessSession process, HostConnection host, boolean byUser, boolean force) {
        Logger2.log("TerminalWindow", "multisession: switchProcess(): " + process + " -> " + host + ", user: " + byUser);
        if (host == null) host = process.getConnectedHost();
        synchronized (hostLock) {
            pendingChange = new HostChangeListener(this, host);
        }
        service.hostTask = pendingChange;
        currentProcess = process;
        api.setVisibleProcess(process.sessionId);
        addTerminalView(process);
        if (host == null) return;
        if (host.connected && !force) {
            synchronized (hostLock) {
                connection = host;
            }
            service.switchHost(host);
            runOrDelay(process, 111);
        } else {
            // as for the first host: a new view clears its screen 99 ms after it is made
            final HostConnection next = host;
            handler.postDelayed(() -> startHostConnection(next, force), 111);
        }
    }

    /**
     * The service made this host current: show its process.
     */
    public void showHost(int sessionId) {
        ProcessSession process = profile.getPage(sessionId);
        if (process != null && process != currentProcess) {
            currentProcess = process;
            addTerminalView(process);
        }
        showProgress(false);
    }

    public void disconnectAll(boolean finish) {
        showProgress(true);
        progressText.setText(appSettings.getString(181));
        service.disconnectAll();
        if (finish) {
            finishRequested = true;
            finish();
        }
    }

    public void askToDisconnectAll() {
        ConfirmDialogClickListener listener = new ConfirmDialogClickListener(this, 1);
        new AlertDialog.Builder(this)
                .setMessage(appSettings.getString(108))
                .setPositiveButton(appSettings.getString(101), listener)
                .setNegativeButton(appSettings.getString(100), listener)
                .show();
    }

    public void openSelectProcess() {
        resultLauncher.launch(new Intent(this, SelectNewProcessActivity.class));
    }

    public void reconnectPrinter() {
        runOnUiThread(new UiActionTask(15, this, service.printerHandler));
    }

    public void setVoiceEnabled(boolean enabled) {
        voiceEnabled = enabled;
    }

    public void showProgress(boolean show) {
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showPage(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * Keys go nowhere while a dialog is up.
     */
    public void setDialogShowing(boolean showing) {
        for (TerminalView view : viewMap.views) {
            view.ignoringKeys = showing;
        }
    }

    public void onDialogClosed(MessageDialog dialog) {
        setDialogShowing(false);
        appSettings.inputBlocked = false;
        activeDialog = null;
        eventErrorOccurred(new UIEventErrorOccurred());
    }

    /**
     * Shows or hides the current process's keyboard; the terminal takes the room it leaves.
     */
    public void toggleKeyboard() {
        TerminalView view = viewMap.getView(currentProcess);
        if (view == null) return;
        currentProcess.keyboardVisible = !currentProcess.keyboardVisible;
        updateKeyboardState();
        // A keyboard made just now sizes the terminal itself once it is laid out.
        ZalbeVelKeyboard keyboard = view.getKeyboard();
        if (keyboard == null || keyboard.getHeight() == 0) return;
        keyboardHeight = currentProcess.keyboardVisible ? keyboard.getHeight() : 0;
        int height = keyboardHeight == 0 ? -1 : contentView.getHeight() - keyboardHeight;
        handler.post(new LayoutUpdater(this, view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)));
    }

    /**
     * The menu's "Toggle keyboard".
     */
    @Override
    public void onMenuItemClick(MenuItem item) {
        if (item != null && item.getItemId() == R.id.popup_titlebar_toggle_keyboard) toggleKeyboard();
    }

    /**
     * The keyboard button: a click shows or hides the keyboard, a double click the additional one.
     */
    @Override
    public void setIconActive(View icon, boolean active) {
        if (!active) toggleKeyboard();
        else if (additionalKeyboard != null) toggleAdditionalKeyboard(!additionalKeyboard.visible);
    }

    public void toggleAdditionalKeyboard(boolean show) {
        if (additionalKeyboard == null) return;
        if (show) additionalKeyboard.show();
        else additionalKeyboard.hide(false);
    }

    /**
     * Shows the current process's keyboard, creating and loading it the first time.
     */
    public void updateKeyboardState() {
        TerminalView view = viewMap.getView(currentProcess);
        if (view == null) return;
        ZalbeVelKeyboard keyboard = view.getKeyboard();
        if (keyboard == null && currentProcess.keyboardVisible) {
            keyboard = new ZalbeVelKeyboard(this, currentProcess);
            StyleCache.instance.selectCache(currentProcess.sessionId);
            currentProcess.loadKeyboardConfig(this, false);
            view.setKeyboard(keyboard);
            paneView.addView(keyboard, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            keyboard.addOnPageChangeListener(new KeyboardPageChangeListener(this));
            keyboard.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, keyboard, view, null));
            handler.post(new KeyboardLayoutTask(this, Boolean.TRUE, true, paneView, keyboard, ZalbeVelKeyboard.KeyboardType.NORMAL));
        }
        paneView.setVisibility(keyboard != null && currentProcess.keyboardVisible ? View.VISIBLE : View.GONE);
        view.requestFocus();
    }

    public int getTerminalHeight() {
        return viewPager.getHeight() - keyboardHeight;
    }

    /**
     * The keyboard height from the process's keyboard scale, as a part of the content's width
     * (side keyboard) or height.
     */
    public int buildKeyboardLayoutParams(boolean side) {
        int base = side ? contentView.getWidth() : contentView.getHeight();
        int height = (int) (base * currentProcess.keyboardScale);
        if (height > 0) keyboardHeight = height;
        return keyboardHeight;
    }

    public RelativeLayout.LayoutParams buildKeyboardLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buildKeyboardLayoutParams(currentProcess.useVirtualKeyboard));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        return params;
    }

    public void onTerminalViewClick(int action, int row, int col) {
        if (appSettings.inputBlocked) return;
        api.sendClick(col, row, action);
    }

    /**
     * Keys typed on a terminal view go to its host; the back key is left to the activity.
     */
    @Override
    public void onKeyPress(KeyConverter.KeyConversion key, boolean isNonPrintable, boolean isBackTouch) {
        if (isBackTouch || service == null) return;
        service.sendKey(key, isNonPrintable);
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventScreenChanged(UIEventScreenChanged evt) {
        int id = evt.getProcessId();
        TerminalView view = viewMap.findView(id);
        if (view == null) return;
        char[] chars = evt.getContentData() != null ? evt.getContentData() : api.getScreenChars(id);
        int[] attrs = evt.getContentAttributes() != null ? evt.getContentAttributes() : api.getScreenAttrs(id);
        if (chars != null && attrs != null) view.updateScreen(chars, attrs);
        int[] viewport = evt.getViewPortData() != null ? evt.getViewPortData() : api.getViewportData(id);
        if (viewport != null && viewport.length >= 4) view.setCursor(viewport[0], viewport[1], viewport[2], viewport[3]);
        // The host has answered: with FIFO scanning the next queued scan goes out.
        if (service != null) service.getFifoScanManager().sendNextScan();
    }

    /**
     * Shows the next queued error of the service, one dialog at a time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventErrorOccurred(UIEventErrorOccurred evt) {
        if (activeDialog != null || isFinishing() || service == null) return;
        APIErrorMessage error = service.pollErrorMessage();
        if (error == null) return;
        MessageDialog dialog = new MessageDialog(this, error);
        dialog.owner = this;
        if (dialog.retryable || dialog.reconnectProxy) {
            retryDialog = dialog;
            dialog.resultCallback = new RetryDialogCloseListener(this, dialog, dialog.reconnectProxy ? 1 : 0);
        }
        activeDialog = dialog;
        dialog.showMessage(error.getMessage());
        // while the service reconnects behind the proxy, the window waits for the session
        if (dialog.reconnectProxy) handler.post(new ConnectionPollTask(this, dialog));
    }

    /**
     * The engine withdrew an error (its session is back): its dialog closes with no answer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventErrorRemove(UIEventErrorRemove evt) {
        if (activeDialog == null || activeDialog.errorId != evt.getErrorId()) return;
        activeDialog.resultCallback = null;
        activeDialog.dialog.dismiss();
    }

    /**
     * A scan read while the window is in front goes to the host of the current session.
     */
    @Override
    public void onScannerData(String tag, String data, int length, int symbology) {
        service.dispatchBarcode(symbology, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service connects hosts and routes scans for the profile of the screen in front, as
        // the other profile screens hand it on resume (the menus and licence screen clear it).
        service.profile = profile;
        // Scanning is off on the menus and licence screens; the terminal window turns it back on.
        handler.post(new TerminalTask(this, 2));
        // the WiFi icon follows the signal while the window is in front, as on the test menu
        service.startWifiMonitor(profile);
    }

    @Override
    public void onPause() {
        service.startWifiMonitor(null);
        super.onPause();
    }

    /**
     * The WiFi icon opens the network information, as on the process picker.
     */
    @Override
    public void onIconClickWifiInfo(View icon) {
        super.onIconClickWifiInfo(icon);
        popup = new WifiInfoPopup(this);
        popup.showAtLocation(rootView, Gravity.TOP, 0, appSettings.landscape ? 17 : 125);
    }

    @Override
    public void onDestroy() {
        if (service != null) {
            if (service.networkListener instanceof NetworkEventHandler
                    && ((NetworkEventHandler) service.networkListener).terminal == this) {
                service.networkListener = null;
            }
            if (service.terminalWindow == this) service.terminalWindow = null;
            if (service.hostTask != null && service.hostTask.terminal == this) service.hostTask = null;
        }
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }
}
