/*
 * Builds the base screen that the terminal's other activities extend. It lays out a content area
 * beside an action bar, and it drives screen-off and dimming timers. It shows a popup of scanner
 * connections and keeps the bar's scanner and Wi-Fi icons current. onCreate and onStart read the
 * saved display and brightness settings and post runnables on a main-thread handler, and each user
 * interaction re-arms those runnables. Scanner callbacks and sticky bus events all funnel into
 * eventBluetooth, which merges every scanner source into one status for the bar. setupPresenter
 * must run before onStart, because sppPairingEnabled decides whether onStart registers on the bus.
 */
package app.dialogs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.daltevio.library.json.zalbevel.profile.ProfileMain;
import com.daltevio.library.json.zalbevel.profile.scanner.BluetoothSPP;
import com.daltevio.library.json.zalbevel.profile.scanner.ViaIntent;
import com.obvitro.common.LoggerService;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.application.TnxApplication;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.events.UIEventBluetoothStatus;
import com.zalbevel.emulator.events.UIEventWifiStatus;
import com.zalbevel.emulator.hardware_key_handler.KeyConverter;
import com.zalbevel.emulator.kiosk.KioskFunctions;
import com.zalbevel.emulator.menu_test.ActivityKeyboardConfig;
import com.zalbevel.emulator.service.ZalbeVelService;

import actionbar.ActionBarController;
import actionbar.ActionBarMenu;
import actionbar.IconClickListener;
import actionbar.MenuItemListener;
import app.connection.BarScanner;
import app.connection.ScannerManager2;
import app.connection.SppConnection;
import app.connection.VoiceEventListener;
import config.ConfigurationManager;
import device.DeviceStateHolder;
import logging.Logger2;

import fr.daltevio.libraries.bluetooth.LazyBT;
import fr.daltevio.libraries.scanner.BaseScanner;
import fr.daltevio.libraries.scanner.ScannerListener;
import fr.daltevio.libraries.scanner.ScannerManager;
import fr.daltevio.libraries.scanner.ScannerZebra;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * TerminalActivity:
 * - Base activity with the action bar, the scanner status menu and the display off / brightness handling.
 */

public class TerminalActivity extends AppCompatActivity implements ActionBarController.ActionListener, VoiceEventListener, TnxApplication.ShutdownListener, IconClickListener, MenuItemListener, ScannerListener {

    /**
     * The application's service, taken in onCreate; everything that is set up there is skipped
     * when the application has no service yet.
     */
    public ZalbeVelService service;
    public LazyBT lazyBluetooth;
    /**
     * Holds SPP connections; a connection whose retry count is exactly 1 is treated as connected,
     * both in the popup and in eventBluetooth.
     */
    public ScannerManager2 scannerRegistry;
    /**
     * Looks scanners up by string tag; getScanner returning null means that scanner is not
     * present.
     */
    public ScannerManager scannerManager;

    public ActionBarController actionBar;
    public RelativeLayout mainLayout;
    public RelativeLayout contentLayout;
    public View contentView;
    public KeyConverter keyConverter;
    public TnxApplication app;
    public PopupMenu scannerPopupMenu;
    public PreferencesStore settings;
    /**
     * The three last* fields describe the previous key event, so dispatchKeyEvent can skip
     * refreshing icons when the same key repeats. Starting at -1 means the first event always
     * differs.
     */
    public int lastKeyCode = -1;
    public int lastScanCode = -1;
    public int lastDeviceId = -1;
    /**
     * Cached SPP connection state, restored from "SPPLastStatus" in onCreate and updated by
     * eventBluetooth; it picks the SPP popup icon.
     */
    public boolean sppConnected;

    /**
     * Set only by setupPresenter; onStart and onStop use it to register and unregister this
     * activity on the default EventBus.
     */
    public boolean sppPairingEnabled;
    /**
     * Shared singleton that supplies the orientation flags for setContentView and the localized
     * strings fetched by number.
     */
    public final ConfigurationManager layoutState = ConfigurationManager.INSTANCE;
    public final ScannerMenuItemListener scannerListener = new ScannerMenuItemListener(this);

    // Brightness
    public Handler handler;
    /**
     * Brightness percentage that the runnable applies once the idle delay passes; setBrightness
     * maps, for example, 20 to 0.2f.
     */
    public int brightnessLevel;
    /**
     * Idle time in milliseconds before dimming. A value of 0 or less means no dimming, so
     * onUserInteraction does not re-arm the runnable.
     */
    public int brightnessDelay;
    public static final int NO_BRIGHTNESS_TIME = 0;
    /**
     * Fires once after brightnessDelay of inactivity and dims the window to brightnessLevel;
     * onUserInteraction restores system brightness and posts it again.
     */
    public final Runnable brightnessRunnable = new Runnable() {
        @Override
        public void run() {
            LoggerService.logVerbose("Custom", "display: changing brightness: " + brightnessLevel);
            setBrightness(brightnessLevel);
        }
    };

    // Display off
    public int displayOffDelay;
    /**
     * Clearing keep-screen-on hands screen timeout back to the system, so the screen goes off
     * after the OS timeout that follows.
     */
    public final Runnable displayOffRunnable = new Runnable() {
        @Override
        public void run() {
            LoggerService.logVerbose("Custom", "display: display is turned off");
            contentView.setKeepScreenOn(false);
        }
    };
    /**
     * The wake lock and Wi-Fi lock are acquired together and released together, and wakeLock being
     * non-null marks that both are held.
     */
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;

    /**
     * Saves both values, then either restores system brightness at once or schedules dimming. For
     * (60, 20) the runnable is posted after 60000 ms and sets 0.2f; for (0, 20) it is cancelled
     * and -1 is applied.
     */
    public final void applyBrightness(int timeInSeconds, int levelPercent) {

        // Removing the pending runnable first keeps repeated calls, from onCreate and again from
        // onStart, from stacking two dimming callbacks.
        handler.removeCallbacks(brightnessRunnable);
        // Writing the values back makes the next onStart read the same settings; this method is
        // the only place in this class that writes these keys.
        settings.writeInt(timeInSeconds, "BrightnessTime");
        settings.writeInt(levelPercent, "BrightnessLevel");
        brightnessLevel = levelPercent;
        // The multiplication is done in int, so very large second values overflow; ordinary
        // minute-range settings stay far below that.
        brightnessDelay = timeInSeconds * 1000;
        if (brightnessDelay <= 0) {
            LoggerService.logWarning("Custom", "eml: Brightness change CANCELED");
            setBrightness(-1);
            return;
        }
        Logger2.log("Custom", "eml: Starting Brightness Runnable in: " + brightnessDelay + " / " + brightnessLevel);
        // Runs on the main looper, so setBrightness touches the window on the UI thread.
        handler.postDelayed(brightnessRunnable, brightnessDelay);
    }

    /**
     * timeInSeconds below 0 returns control to the OS and drops the locks. A value of 0 keeps the
     * screen on indefinitely. Any positive value keeps it on now and schedules the runnable that
     * lets it go off. The enableWakelock flag only decides whether the locks are acquired.
     */
    public final void scheduleDisplayOff(int timeInSeconds, boolean enableWakelock) {

        // Cancels an earlier schedule so that only the newest delay is pending.
        handler.removeCallbacks(displayOffRunnable);

        int delayInMs = timeInSeconds * 1000;
        // The seconds value is stored, not the milliseconds, matching what onCreate and onStart
        // read back.
        settings.writeInt(timeInSeconds, "DisplayOff");

        if (delayInMs < 0) {  // Negative values disable this feature and let the OS handle it
            LoggerService.logVerbose("Custom", "display: display using system value (removing wakelock): " + delayInMs);
            displayOffDelay = -1;
            contentView.setKeepScreenOn(false);
            if (wakeLock != null) {
                Logger2.log("Custom", "display: wakelock RELEASE");
                wakeLock.release();
                wakeLock = null;
                wifiLock.release();
                wifiLock = null;

            }
        } else {

            // Locks are taken only when requested and only when none are held yet, so calling this
            // from both onCreate and onStart does not acquire them twice.
            if (enableWakelock) {

                PowerManager manager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

                // The PowerManager can be null on some contexts; in that case no lock is taken and
                // the screen-on flag still applies.
                if (manager != null && wakeLock == null) {

                    Logger2.log("Custom", "display: wakelock ACTIVATED");
                    wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ZalbeVel:wakelock");
                    // The timeout is in milliseconds, so Integer.MAX_VALUE lets the partial wake
                    // lock auto-release after about 24.8 days at most.
                    wakeLock.acquire(Integer.MAX_VALUE);

                    Logger2.log("Custom", "display: wakelock - wifilock ACTIVATED");
                    //noinspection deprecation
                    wifiLock = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "ZalbeVel");
                    // Reference counted with one acquire, so a single release frees it; releases
                    // happen only in the negative-delay branch and in onDestroy.
                    wifiLock.setReferenceCounted(true);
                    wifiLock.acquire();
                }
            } else {
                Logger2.log("Custom", "display: wakelock NOT activated");
            }

            // Keeps the screen on while this activity's content view is visible, whatever the
            // system timeout is.
            contentView.setKeepScreenOn(true);

            // Zero means the keep-screen-on flag stays set and no runnable is posted;
            // displayOffDelay keeps its previous value here.
            if (delayInMs == 0) {
                LoggerService.logVerbose("Custom", "display: display is NEVER turned off...");
                return;
            }

            // If the setting cannot be read, systemDelay stays 0 and the whole configured delay is
            // used.
            int systemDelay = 0;
            try {
                systemDelay = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {

                e.printStackTrace();
            }

            LoggerService.logError("Test", "display: systemDelay: " + systemDelay);
            // A system timeout longer than the configured delay wins. With 30 s configured and a
            // 60000 ms system timeout, 60000 is used. With 300 s configured, 300000 - 60000 =
            // 240000 ms passes before the flag is cleared, and the OS timeout then runs on top of
            // it.
            if (systemDelay > delayInMs) {

                ZalbeVelApi.INSTANCE.logError("", "DisplayOff (WakeLock) using OS delay value: " + systemDelay);
                displayOffDelay = systemDelay;
            } else {
                // With equal values this yields 0, which the next check treats as keeping the
                // screen on.
                displayOffDelay = delayInMs - systemDelay;
            }

            // Only a positive delay is posted; onUserInteraction re-arms the runnable under the
            // same condition.
            if (displayOffDelay > 0) {
                LoggerService.logVerbose("Custom", "display: display is turned on2: " + displayOffDelay);
                handler.postDelayed(displayOffRunnable, displayOffDelay);
            } else {
                LoggerService.logVerbose("Custom", "display: display is turned on for EVER: " + displayOffDelay);
            }
        }
    }

    /**
     * Connects an action bar controller to this activity. Icon clicks and toolbar button clicks
     * both come back here. A new ActionDispatcher becomes the global device state listener, and
     * the screen lock state is marked ON.
     */
    public final void setupPresenter(ActionBarController actionBar, boolean sppEnabled) {
        this.sppPairingEnabled = sppEnabled;
        this.actionBar = actionBar;
        // The toolbar helper may be absent; then only icon clicks reach this activity.
        this.actionBar.iconActionListener = this;

        // here we register action button click listening for this activity
        final ActionBarMenu actionBarMenu = this.actionBar.toolbarHelper;
        if (actionBarMenu != null) {
            actionBarMenu.actionListener = this;
        }

        // DeviceStateHolder keeps a single static listener, so the most recent activity to call
        // this, or to resume, receives device state changes.
        DeviceStateHolder.stateListener = new ActionDispatcher(this, 0);
        DeviceStateHolder.setState(DeviceStateHolder.screenLock, DeviceStateHolder.State.ON);
    }

    /**
     * A level above 0 is a percentage and becomes a 0.0 to 1.0 window brightness; any other value
     * is passed through as is. In particular -1 gives -1.0f, which window layout params treat as
     * using the system's brightness.
     */
    public final void setBrightness(int brightnessLevel) {

        final Window window = getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();

        // 0.0f - 1.0f, negative values keep the system brightness
        final float brightness;
        // A level of 0 falls through to the else branch and becomes 0.0f, the darkest window
        // override.
        if(brightnessLevel>0) {
            brightness = brightnessLevel /100.0f;
        } else {
            brightness = brightnessLevel;

        }

        // Setting the attributes again is needed for the window to apply the changed brightness.
        layoutParams.screenBrightness = brightness;
        window.setAttributes(layoutParams);
    }

    /**
     * Handles only the Bluetooth scanner button. It rebuilds the popup each time, sets each item's
     * visibility, title, click listener and status icon from the scanners present now, then shows
     * it; other button ids are ignored.
     */
    @Override
    public void onActionButtonClick(int buttonId) {
        if (buttonId == R.id.actionbar_button_btscanner) {
            // The themed wrapper gives the popup its style. Keeping the popup in scannerPopupMenu
            // lets updateScannerIcon change icons while it is open.
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.popupMenuStyle);
            scannerPopupMenu = new PopupMenu(ctw, actionBar.bluetoothScannerButton);
            scannerPopupMenu.getMenuInflater().inflate(R.menu.actionbar_menu_scanners, scannerPopupMenu.getMenu());
            scannerPopupMenu.setOnDismissListener(new PopupMenuDismissListener(this));

            // From Android Q on, PopupMenu can force icons to show directly; older releases need
            // the reflection below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                scannerPopupMenu.setForceShowIcon(true);
            } else {
                // Finds the private popup helper field by name and calls its setForceShowIcon
                // through reflection. On any failure the stack trace is printed and the menu still
                // shows, only without icons.
                try {
                    final Field[] fields = scannerPopupMenu.getClass().getDeclaredFields();
                    for (final Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            final Object menuPopupHelper = field.get(scannerPopupMenu);
                            // Looking up the class by the object's own class name gives that same
                            // runtime class, so getMethod finds the public setter on it.
                            final Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            final Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            // This item is visible only when the manager holds a scanner under that tag, and its
            // icon follows that scanner's isConnected.
            MenuItem proGloveMenuItem = scannerPopupMenu.getMenu().findItem(R.id.popup_scanner_pro_glove);
            if (proGloveMenuItem != null) {
                if (scannerManager != null) {
                    BaseScanner scanner = scannerManager.getScanner("ProGlove");
                    // Here "connected" only means that the scanner exists; the real link state is
                    // onOff below.
                    boolean connected = scanner != null;
                    proGloveMenuItem.setVisible(connected);
                    proGloveMenuItem.setOnMenuItemClickListener(scannerListener);
                    proGloveMenuItem.setTitle(ConfigurationManager.INSTANCE.getString2(275));
                    boolean onOff = scanner != null && scanner.isConnected();
                    proGloveMenuItem.setIcon(scannerIcon(onOff));
                } else {
                    proGloveMenuItem.setVisible(false);
                }
            }

            // The cast assumes that whatever the manager returns under this tag is a ScannerZebra.
            ScannerZebra zebraScanner = null;
            if (scannerManager != null) {
                zebraScanner = (ScannerZebra) scannerManager.getScanner("Zebra");
            }

            MenuItem legacyCameraMenuItem = scannerPopupMenu.getMenu().findItem(R.id.popup_scanner_sdk);
            if (legacyCameraMenuItem != null) {
                // scannerRegistry is the same object as service.clientRegistry, assigned in
                // onCreate. A registered "SDK" scanner takes precedence over the scannerManager
                // scanner for this item.
                if (scannerRegistry != null && scannerRegistry.findScanner("SDK") != null) {
                    legacyCameraMenuItem.setVisible(true);
                    legacyCameraMenuItem.setOnMenuItemClickListener(scannerListener);
                    legacyCameraMenuItem.setTitle(ConfigurationManager.INSTANCE.getString2(277));
                    SppConnection scanner = service.clientRegistry.findScanner("SDK");
                    // Same rule as in eventBluetooth: a retry count of exactly 1 counts as
                    // connected.
                    boolean connected = scanner != null && scanner.getRetryCount() == 1;
                    legacyCameraMenuItem.setIcon(scannerIcon(connected));
                } else if (zebraScanner != null) {
                    legacyCameraMenuItem.setVisible(true);
                    legacyCameraMenuItem.setOnMenuItemClickListener(scannerListener);
                    legacyCameraMenuItem.setTitle(ConfigurationManager.INSTANCE.getString2(277));
                    boolean connected = zebraScanner.isConnected();
                    legacyCameraMenuItem.setIcon(scannerIcon(connected));
                } else {
                    legacyCameraMenuItem.setVisible(false);
                }
            }

            // The SPP item follows the profile's bluetoothSPP.on flag. Its icon comes from the
            // cached sppConnected, not from a live query.
            MenuItem extraMenuItem = scannerPopupMenu.getMenu().findItem(R.id.popup_scanner_spp);
            if (extraMenuItem != null) {
                // Without a loaded profile the SPP item is hidden.
                if (service.profile != null) {
                    BluetoothSPP spp = service.profile.getProfileMain().scanner.bluetoothSPP;
                    extraMenuItem.setVisible(spp.on);
                    if (spp.on) {
                        extraMenuItem.setOnMenuItemClickListener(scannerListener);
                        extraMenuItem.setTitle(ConfigurationManager.INSTANCE.getString2(276));
                        // Title and listener are set only when SPP is on, because the item is
                        // hidden otherwise.
                        extraMenuItem.setIcon(scannerIcon(sppConnected));
                    }
                } else {
                    extraMenuItem.setVisible(false);
                }
            }

            // Showing last means every visibility and icon is settled before the user sees the
            // menu.
            scannerPopupMenu.show();
        }
    }

    /**
     * Starts or restarts the connection named by the popup tag, and does nothing without a
     * profile. The first tag releases and reconnects its manager scanner. SPP broadcasts a pairing
     * command. The remaining two tags fall through to registering the SDK bar scanner with the
     * service; unknown tags return.
     */
    public final void connectScanner(String what) {

        Profile profile = service.profile;
        if (profile != null) {
            // The profile's main scanner value, used only when a new BarScanner has to be created
            // below.
            String main = profile.getScannerMain();
            switch (what) {
                // Release before connect makes the scanner reconnect from a clean state even if it
                // was already linked.
                case "ProGlove": {
                    BaseScanner proGlove = scannerManager.getScanner(what);
                    if (proGlove != null) {
                        // A missing scanner under this tag is silently skipped.
                        proGlove.release();
                        proGlove.connect();
                    }
                    return;
                }
                case "SDK":
                    break;
                // The SPP case releases the service's scanner 1 first, then asks the pairing
                // component over a broadcast to pair a scanner.
                case "SPP": {
                    LoggerService.logVerbose("CustomActivity", "scanners: openScannerPairing()");
                    if (service.profile == null) {
                        return;
                    }
                    // The guard above has already returned on a null profile, so this runs only
                    // with a loaded profile.
                    service.releaseScanner(1);
                    // The stored package name is used only to check for a launch intent; the
                    // broadcast itself is not limited to that package.
                    String pkgName = settings.readStringOrEmpty("ScannerPkg");
                    ProfileMain mainProfile = service.profile.getProfileMain();
                    // viaIntent.on is cleared for the duration of the request, so the profile
                    // serialized below carries it as false, and it is restored afterwards on both
                    // paths.
                    ViaIntent viaIntent = mainProfile.scanner.viaIntent;
                    boolean enableIntent = viaIntent.on;
                    // This changes the shared profile object in place until the restore line
                    // below.
                    viaIntent.on = false;
                    PackageManager pm = getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
                    // With no launch intent for the stored package, a localized error naming SPP
                    // is posted and nothing is broadcast.
                    if (launchIntent == null) {
                        String errText = String.format(layoutState.getString2(231), "SPP");
                        service.postError(2, 0, errText, null);
                    } else {
                        Intent intent;
                        // Scanner types of 100 and above send the whole main profile as JSON, with
                        // a response action for the reply. Lower types let the service add its own
                        // pairing extras.
                        if (mainProfile.scanner.bluetoothSPP.scannerType >= 100) {
                            intent = new Intent("com.zalbevel.bt_pairing.action.COMMAND");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("action", 100);
                            intent.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE");
                            intent.putExtra("deviceType", "scanners");
                            Gson gson = new Gson();
                            // Gson serializes the public state of the main profile, including the
                            // temporarily cleared viaIntent flag.
                            String json = gson.toJson(mainProfile);
                            intent.putExtra("json", json);
                        } else {
                            intent = new Intent("com.zalbevel.bt_pairing.action.COMMAND");
                            // This intent gets neither the NEW_TASK flag nor the response action
                            // here; any extras come only from putPairingExtras.
                            service.putPairingExtras(intent);
                        }
                        // A broadcast, not an activity start, so the NEW_TASK flag set above has
                        // no effect on delivery.
                        sendBroadcast(intent);
                    }
                    // Restores the flag saved before the change, whether or not the broadcast was
                    // sent.
                    mainProfile.scanner.viaIntent.on = enableIntent;
                    return;
                }
                // This case connects the manager scanner if present, then breaks rather than
                // returns, so the SDK registration below runs as well.
                case "Zebra": {
                    ScannerZebra scanner = (ScannerZebra) scannerManager.getScanner("Zebra");
                    if (scanner != null) {
                        scanner.connect();
                    }
                    break;
                }
                // Unknown tags leave without registering anything.
                default:
                    return;
            }

            // "SDK" and "Zebra" both (re)register the SDK scanner
            BarScanner barScanner = (BarScanner) service.clientRegistry.findScanner("SDK");
            // An already registered SDK scanner is reused, so repeated taps register the same
            // instance instead of creating new ones.
            if (barScanner == null) {
                barScanner = new BarScanner(getApplicationContext(), main);
            }
            service.registerClient(barScanner);
        }
    }

    /**
     * Changes one popup icon while the popup is open. It maps the tag to its item and sets the
     * connected or disconnected drawable; unknown tags and a closed popup do nothing.
     */
    public final void updateScannerIcon(String name, boolean onOff) {
        // onPause dismisses and nulls the popup, so updates that arrive while the activity is
        // paused are dropped.
        if (scannerPopupMenu != null) {
            try {
                MenuItem extraMenuItem;
                String tag = name;
                // Both SDK and the other device tag share one popup item, matching how
                // onActionButtonClick fills that item.
                switch (tag) {
                    case "ProGlove":
                        extraMenuItem = scannerPopupMenu.getMenu().findItem(R.id.popup_scanner_pro_glove);
                        break;
                    case "SDK":
                    case "Zebra":
                        extraMenuItem = scannerPopupMenu.getMenu().findItem(R.id.popup_scanner_sdk);
                        break;
                    case "SPP":
                        extraMenuItem = scannerPopupMenu.getMenu().findItem(R.id.popup_scanner_spp);
                        break;
                    default: {
                        return;
                    }
                }
                if (extraMenuItem != null) {
                    Drawable icon = scannerIcon(onOff);
                    extraMenuItem.setIcon(icon);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Returns the connected drawable for true and the disconnected drawable for false; all the
     * scanner items use it.
     */
    public final Drawable scannerIcon(boolean onOff) {
        if (onOff) {
            return ContextCompat.getDrawable(this, R.drawable._tnx_ico_scanner_bt_ok);
        } else {
            return ContextCompat.getDrawable(this, R.drawable._tnx_ico_scanner_bt_ko);
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        if (item != null) {
            ZalbeVelUtil.logDebug("CustomActivity", "actionBar: menu: Toggle Keyboard pressed");
        }
    }

    @Override
    public void setIconActive(View icon, boolean active) {

        ZalbeVelUtil.logDebug("CustomActivity", "actionBar: menu: Keyboard pressed: " + active);
    }

    @Override
    public void onMenuItemLongClick(MenuItem item) {
        ZalbeVelUtil.logDebug("CustomActivity", "actionBar: menu: Back pressed");
    }

    @Override
    public void onIconClickMultiSession(View icon) {
        ZalbeVelUtil.logDebug("CustomActivity", "actionBar: icon: MultiSession pressed");
    }

    @Override
    public void onIconClickWifiInfo(View icon) {
        ZalbeVelUtil.logDebug("CustomActivity", "actionBar: menu: Wifi information pressed");
    }

    /**
     * Each user interaction restarts both idle timers, so the screen stays on and at full
     * brightness while the user is active.
     */
    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        // Only a positive delay re-arms the runnable; 0 and -1 leave screen handling as
        // scheduleDisplayOff set it.
        if (displayOffDelay > 0) {
            handler.removeCallbacks(displayOffRunnable);
            contentView.setKeepScreenOn(true);
            LoggerService.logVerbose("Custom", "eml: display is turned on1: " + displayOffDelay);
            handler.postDelayed(displayOffRunnable, displayOffDelay);
        }

        // Full system brightness is restored at once, and dimming is scheduled again after the
        // full delay.
        if (brightnessDelay > 0) {
            LoggerService.logVerbose("Custom", "eml: display brightness is changed in1: " + brightnessDelay);
            handler.removeCallbacks(brightnessRunnable);
            setBrightness(-1);
            handler.postDelayed(brightnessRunnable, brightnessDelay);
        }
    }

    /**
     * Reads the service, registries and preferences, then applies the saved display-off and
     * brightness settings. Defaults are -1 for display off, which leaves it to the system, and 60
     * s at 20% for brightness.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = ((TnxApplication) getApplication());
        lazyBluetooth = new LazyBT(this);

        // All the setup below needs the service; when it is null, settings, handler and
        // contentView stay unset.
        ZalbeVelService service = app.service;
        if (service != null) {
            this.service = service;
            scannerRegistry = this.service.clientRegistry;
            scannerManager = this.service.scannerManager;
            settings = PreferencesStore.INSTANCE;

            // android.R.id.content is the window's content frame, which exists even before
            // setContentView, so keep-screen-on can be set on it here.
            contentView = findViewById(android.R.id.content);

            // check display off feature
            handler = new Handler(Looper.getMainLooper());
            wakeLock = null;
            wifiLock = null;
            keyConverter = null;
            // Restores the last known SPP state, so the popup shows it before a new bus event
            // arrives.
            sppConnected = settings.readBoolean("SPPLastStatus", false);
            int displayOffSeconds = settings.readInt("DisplayOff", -1);
            boolean readBoolean = settings.readBoolean("wkaskfjjsa", true);
            // The boolean read from the preference just above chooses whether the wake and Wi-Fi
            // locks are taken; onStart passes the same key.
            scheduleDisplayOff(displayOffSeconds, readBoolean);

            // here we check brightness feature
            int brightnessTimeSeconds = settings.readInt("BrightnessTime", 60);
            // The level is a percentage; the runnable later turns it into a window brightness.
            int brightnessLevelPercent = settings.readInt("BrightnessLevel", 20);
            applyBrightness(brightnessTimeSeconds, brightnessLevelPercent);
        }
    }

    /**
     * Lets the bar unregister its headset handling and releases the display locks if this activity
     * holds them, before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if (actionBar != null) {
            actionBar.unregisterHeadset();
            actionBar = null;
        }
        // Both locks are released together because scheduleDisplayOff acquires them together.
        if (wakeLock != null) {
            Logger2.log("Custom", "display: wakelock RELEASE");
            wakeLock.release();
            wakeLock = null;
            wifiLock.release();
            wifiLock = null;
        }

        super.onDestroy();
    }

    /**
     * Closes the scanner popup and stops each SPP connection's timeout task while the activity is
     * not in the foreground.
     */
    @Override
    public void onPause() {
        // Nulling the popup makes updateScannerIcon ignore later updates until a new popup is
        // built.
        if (scannerPopupMenu != null) {
            try { scannerPopupMenu.dismiss(); } catch (Exception e) { /* ignore */ }
            scannerPopupMenu = null;
        }
        // Connections without a timer handler have no pending timeout and are skipped.
        for (SppConnection scanner : service.clientRegistry.scanners) {
            if (scanner.timerHandler != null) {
                Log.w(scanner.tag, "scanners: onActivityPause()");
                Handler timerHandler = scanner.timerHandler;
                if (timerHandler != null) timerHandler.removeCallbacks(scanner.timeoutTask);
            }
        }
        super.onPause();
    }

    /**
     * Refreshes bar icons, takes over the scanner listener, device state dispatch and shutdown
     * callback, and restarts the scanner timeouts that onPause stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.actionBar != null) {
            // Calling getKeyConverter here also creates the key converter; until then
            // dispatchKeyEvent passes every key straight to the system.
            this.actionBar.showIcons(getKeyConverter().getIconState(this, null));
        }

        app.activityClass = this.getClass();
        // The scanner manager keeps one listener, so the activity that resumed last receives its
        // callbacks.
        scannerManager.setOnScannerListener(this);
        // A fresh dispatcher rebinds the static device state listener to this activity.
        DeviceStateHolder.stateListener = new ActionDispatcher(this, 0);
        // the bar shows the last battery reading until the next one arrives
        DeviceStateHolder.stateListener.onBatteryChanged(DeviceStateHolder.batteryState.isCharging, DeviceStateHolder.batteryLevel);
        DeviceStateHolder.setState(DeviceStateHolder.screenLock, DeviceStateHolder.State.ON);
        // If shutdown has already started, this activity finishes at once; otherwise it waits for
        // the application's shutdown callback.
        if (app.shuttingDown) {
            onShutdown();
        } else {
            app.shutdownListener = this;
        }
        // restart the connection timers, they are stopped while the activity is not in the foreground
        for (SppConnection scanner : service.clientRegistry.scanners) {
            if (scanner.timerHandler != null) {
                Log.w(scanner.tag, "scanners: onActivityResume()");
                Handler timerHandler = scanner.timerHandler;
                if (timerHandler != null) {
                    // The full connectTimeout is posted again, so time spent in the background
                    // does not count toward the timeout.
                    timerHandler.postDelayed(scanner.timeoutTask, scanner.connectTimeout);
                }
            }
        }

    }

    /**
     * Applies display and brightness again, because onStop removes their runnables, then joins the
     * event bus when SPP pairing is enabled and sends a pairing request.
     */
    @Override
    public void onStart() {
        super.onStart();

        // here we check display off feature
        int displayOffSeconds = settings.readInt("DisplayOff", -1);
        boolean keepWifi = settings.readBoolean("wkaskfjjsa", true);
        // This re-acquires the locks only if they are not already held; the brightness call below
        // posts a fresh dimming runnable.
        scheduleDisplayOff(displayOffSeconds, keepWifi);
        // here we check brightness feature
        int brightnessTimeSeconds = settings.readInt("BrightnessTime", 60);
        int brightnessLevel = settings.readInt("BrightnessLevel", 20);
        applyBrightness(brightnessTimeSeconds, brightnessLevel);

        // Sticky subscriptions deliver the latest Bluetooth and Wi-Fi events right after
        // registration, so the bar catches up at once.
        if (sppPairingEnabled) {
            EventBus.getDefault().register(this);
        }

        // Runs on every start, whatever sppPairingEnabled is.
        sendPairingRequest();
    }

    /**
     * Undoes onStart: it leaves the bus if it had joined, stops scanner timeouts, and cancels
     * pending display-off and dimming callbacks.
     */
    @Override
    public void onStop() {
        if (sppPairingEnabled) {
            EventBus.getDefault().unregister(this);
        }
        // Repeats onPause's cleanup, which covers stops that are not preceded by a pause.
        for (SppConnection sppConnection : service.clientRegistry.scanners) {
            if (sppConnection.timerHandler != null) {
                Log.w(sppConnection.tag, "scanners: onActivityStop()");
                Handler timerHandler = sppConnection.timerHandler;
                if (timerHandler != null) timerHandler.removeCallbacks(sppConnection.timeoutTask);
            }
        }
        // Without these removals the runnables could turn the screen off or dim it after the
        // activity has left the screen.
        handler.removeCallbacks(displayOffRunnable);
        handler.removeCallbacks(brightnessRunnable);


        super.onStop();
    }

    /**
     * Inflates the given layout, then adds the portrait or landscape action bar either into a
     * dedicated container or straight into the main layout. After the first layout pass it places
     * the bar and the content relative to each other.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mainLayout = findViewById(R.id.mainView);
        contentLayout = mainLayout.findViewById(R.id.contentView);
        // The window layout has its own container for the bar, so the content is padded around it
        // instead of being anchored by rules.
        boolean containerWindow = layoutResID == R.layout.activity_terminal_window;
        ConfigurationManager ss = this.layoutState;
        // The portrait bar is used when not in landscape, when locked, or on the special device;
        // only an unlocked landscape on another device gets the landscape bar.
        int resId = !ss.landscape || ss.locked || ss.isSpecialDevice() ? R.layout.actionbar_portrait : R.layout.actionbar_landscape;
        // In either case the bar is inflated before the listener runs, so the listener can find
        // R.id.actionbar.
        if (containerWindow) {
            RelativeLayout v = mainLayout.findViewById(R.id.actionBarContainer);
            LayoutInflater.from(this).inflate(resId, v);
        } else {
            LayoutInflater.from(this).inflate(resId, mainLayout);
        }

        // The bar's width and height are 0 until layout is measured, so positioning waits for the
        // first global layout pass.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Re-arrange elements here
                View actionbar = mainLayout.findViewById(R.id.actionbar);
                // Remove it after use
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The checks run in order: locked puts the bar on top, then the special device
                // puts it at the bottom, then ignoreSensor chooses the start edge and otherwise
                // the end edge. The content is padded by the bar's height or width on that side.
                if (containerWindow) {
                    // Action bar inside the container: make room for it with padding
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)actionbar.getLayoutParams();
                    int paddingLeft, paddingTop, paddingRight, paddingBottom;
                    // For example, when locked with a bar 56 px tall, the content's top padding
                    // becomes 56 and the other three paddings keep their values.
                    if (layoutState.locked) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        paddingLeft = contentLayout.getPaddingLeft();
                        paddingTop = actionbar.getHeight();
                        paddingRight = contentLayout.getPaddingRight();
                        paddingBottom = contentLayout.getPaddingBottom();
                    } else if (layoutState.isSpecialDevice()) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        paddingLeft = contentLayout.getPaddingLeft();
                        paddingTop = contentLayout.getPaddingTop();
                        paddingRight = contentLayout.getPaddingRight();
                        paddingBottom = actionbar.getHeight();
                    } else if (!layoutState.ignoreSensor) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                        paddingLeft = contentLayout.getPaddingLeft();
                        paddingTop = contentLayout.getPaddingTop();
                        paddingRight = actionbar.getWidth();
                        paddingBottom = contentLayout.getPaddingBottom();
                    } else {
                        params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                        paddingLeft = actionbar.getWidth();
                        paddingTop = contentLayout.getPaddingTop();
                        paddingRight = contentLayout.getPaddingRight();
                        paddingBottom = contentLayout.getPaddingBottom();
                    }
                    contentLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    actionbar.setLayoutParams(params);
                } else {
                    // Content is positioned relative to the action bar
                    RelativeLayout.LayoutParams actionBarParams = (RelativeLayout.LayoutParams)actionbar.getLayoutParams();
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
                    int anchorType;
                    // Same order of checks as the container branch. Here the content is anchored
                    // below, above, after or before the bar instead of being padded.
                    if (layoutState.locked) {
                        actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        anchorType = RelativeLayout.BELOW;
                    } else if (layoutState.isSpecialDevice()) {
                        actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        anchorType = RelativeLayout.ABOVE;
                    } else if (layoutState.ignoreSensor) {
                        actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                        anchorType = RelativeLayout.END_OF;
                    } else {
                        actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                        anchorType = RelativeLayout.START_OF;
                    }
                    // The anchor refers to the bar's view id, so the content follows the bar in
                    // RelativeLayout's layout passes.
                    contentParams.addRule(anchorType, R.id.actionbar);
                    actionbar.setLayoutParams(actionBarParams);
                    contentLayout.setLayoutParams(contentParams);
                }
                // The bar becomes visible only after it is placed, so it is not drawn in its
                // unpositioned spot.
                actionbar.setVisibility(View.VISIBLE);
            }
        };
        // Observe layouting process
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Implementation of TnxApplication.ShutdownListener
     */
    @Override
    public void onShutdown() {

        // Called directly from onResume when shutdown has already begun.
        finish();
    }

    /**
     * Every finish of this activity, including shutdown, goes through here, so none of them
     * animates the transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);    // do not animate
    }


    /**
     * Starts the kiosk connection as soon as it is constructed, on the calling thread. run() and
     * the three setup callbacks have empty bodies.
     */
    public final class KioskThread extends Thread implements KioskFunctions.KioskActions {

        public KioskThread() {
            KioskFunctions kioskFunctions = new KioskFunctions(TerminalActivity.this, this);

            // The connect call is made in the constructor, so starting the thread adds nothing to
            // it.
            kioskFunctions.connectEmdk();
        }

        @Override
        public final void onGenericSetup() {
        }

        @Override
        public final void onEmdkOpened() {
        }

        @Override
        public final void onHoneywellSetup() {
        }

        @Override
        public final void run() {
        }
    }

    /**
     * Creates the converter lazily from its singleton on first use; onCreate nulls the field, and
     * onResume is the first caller.
     */
    public final KeyConverter getKeyConverter() {

        if (keyConverter == null) {
            keyConverter = KeyConverter.getInstance();
        }
        return keyConverter;
    }

    /**
     * Either consumes a key the converter handles itself or passes it on to the system. Before the
     * outcome is known it records the device, key and scan code, so the next event can tell
     * whether it is a repeat.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // With a char map, a key it blocks or keeps as a special key (conversion code 0) is
        // consumed here; every other key goes to the system, and so to the terminal view, which
        // converts and sends it. The convert call is skipped for excluded devices by short-circuit.
        boolean passToSystem = false;
        // events from devices 331 and 313 are not converted
        if (keyConverter != null && event.getDeviceId() != 331 && event.getDeviceId() != 313 && keyConverter.convert(this, event, true).keyCode == 0 && keyConverter.isEnabled()) {
            // Icons are refreshed only when the device, key code or scan code differs from the
            // previous event; a held key repeating the same codes skips the refresh.
            if (lastScanCode != event.getScanCode() || lastKeyCode != event.getKeyCode() || lastDeviceId != event.getDeviceId()) {
                this.actionBar.showIcons(getKeyConverter().getIconState(this, event));
            }
        } else {
            passToSystem = true;
        }

        // Recorded for both outcomes, so the repeat check also sees keys that were passed to the
        // system.
        lastDeviceId = event.getDeviceId();
        lastKeyCode = event.getKeyCode();
        lastScanCode = event.getScanCode();

        // Passed keys always refresh the bar icons, with a null check because the bar may not be
        // set up yet.
        if (passToSystem) {
            if (this.actionBar != null) {
                this.actionBar.showIcons(getKeyConverter().getIconState(this, event));
            }
            String action = ActivityKeyboardConfig.actionName(event.getAction());
            String meta = ActivityKeyboardConfig.metaStateName(KeyEvent.normalizeMetaState(event.getMetaState()), true);
            LoggerService.logVerbose("CustomActivity", "eml: charMap: dispatchKeyEvent(): " + event.getKeyCode() + " - " + action + ", " + meta);
            // We apply all the system keys to the terminal.
            return super.dispatchKeyEvent(event);
        }

        return true; // true means that the event was already consumed
    }

    /**
     * Sets the scanner status shown in the bar by combining SPP, SDK registry and manager
     * scanners. The bus calls it, and so do the scanner callbacks below, directly. Events for
     * other device types are shown unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBluetooth(UIEventBluetoothStatus connectionStatus) {
        // With no bar there is nothing to update, and the SPP cache is left untouched as well.
        if (this.actionBar == null) return;

        // Scanner events are only recomputed when the registry exists; otherwise the event is
        // shown as it arrived.
        if (connectionStatus.getDeviceType() == UIEventBluetoothStatus.DeviceType.SCANNER && this.scannerRegistry != null) {

            Profile profile = service.profile;
            Boolean sppOn;
            // sppOn stays null when the profile does not use SPP. That null tells the later
            // branches to ignore SPP, and the event's own state is taken as the SPP state only
            // when SPP is on.
            if (profile != null && profile.getProfileMain() != null && profile.getProfileMain().scanner.bluetoothSPP.on) {
                sppConnected = connectionStatus.isConnected();
                //We store the scanners status
                settings.writeBoolean("SPPLastStatus", sppConnected);
                sppOn = sppConnected;
            } else {
                sppOn = null;
            }
            // The presence of a scanner under this tag matters more than its link state here; its
            // link state reaches the result only through allConnected.
            BaseScanner scannerZebra = this.scannerManager.getScanner("Zebra");
            boolean zebraActive = scannerZebra != null;
            boolean allConnected = scannerManager.allConnected();

            // Any registered connection counts as an SDK source, whether or not it is linked.
            boolean sdkOn = this.scannerRegistry.scanners.size() > 0;

            // Scanners that are present directly in the manager only count as a source here; they
            // do not take part in the connected result below.
            boolean direct = (scannerManager.getScanner("ProGlove") != null || scannerManager.getScanner("IntentDrametix") != null);

            // With no source at all, the event is replaced by a status built as (false, true)
            // instead of being shown as connected or disconnected.
            if (!direct && !sdkOn && !zebraActive && sppOn == null) {
                connectionStatus = new UIEventBluetoothStatus(false, true);
            } else {
                // are all the SDK scanners connected?
                boolean sdkScannersConnected = true;
                // Connected only if every registered connection has a retry count of exactly 1; an
                // empty registry never gets here because sdkOn is false.
                if (sdkOn) {
                    for (Iterator<SppConnection> iterator = this.scannerRegistry.scanners.iterator(); iterator.hasNext(); ) {
                        SppConnection scan = iterator.next();
                        // The first connection that is not linked decides the result, so the loop
                        // stops there.
                        if (scan.getRetryCount() != 1) {
                            sdkScannersConnected = false;
                            break;
                        }
                    }
                }

                boolean connected;
                // Without SPP the bar shows connected when all SDK connections are linked or the
                // manager reports all its scanners connected, and the stored SPP state is reset to
                // false.
                if (sppOn == null) {
                    connected = (sdkOn && sdkScannersConnected) || allConnected;
                    connectionStatus = new UIEventBluetoothStatus(connected, false);
                    settings.writeBoolean("SPPLastStatus", false);
                } else {
                    updateScannerIcon("SPP", sppOn);
                    // With SPP, for example, on and linked, with no SDK connections and no scanner
                    // under the manager tag checked above, the third term makes the result true
                    // even when allConnected is false.
                    connected = (sdkOn && sdkScannersConnected) || (allConnected && sppOn) || (!zebraActive && !sdkOn && sppOn);
                    connectionStatus = new UIEventBluetoothStatus(connected, false);
                    //We store the scanners status
                    settings.writeBoolean("SPPLastStatus", sppOn);
                }
            }
        }

        // Local copies let the lambda capture final values after connectionStatus has been
        // reassigned.
        final ActionBarController controller = this.actionBar;
        final UIEventBluetoothStatus status = connectionStatus;
        // The bus already delivers on the main thread, but direct calls from scanner callbacks may
        // not, so the update is posted to the UI thread.
        controller.activity.runOnUiThread(() -> controller.showServiceStatus(status));
    }

    /**
     * Maps the sticky Wi-Fi strength to one of five icons, and only while the Wi-Fi icon is not
     * GONE.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventWifiSignalStrength(UIEventWifiStatus wifiInfo) {

        if (actionBar != null) {
            // Levels 1 to 4 pick the quarter-step icons; 0, negative values and anything above 4
            // show the empty icon.
            int level = wifiInfo.getStrength();
            ImageView wifiIcon = actionBar.barLayout.wifiIcon;
            if (wifiIcon.getVisibility() != View.GONE) {
                int iconRes;
                switch (level) {
                    case 1:
                        iconRes = R.drawable._tnx_ico_wifi_25;
                        break;
                    case 2:
                        iconRes = R.drawable._tnx_ico_wifi_50;
                        break;
                    case 3:
                        iconRes = R.drawable._tnx_ico_wifi_75;
                        break;
                    case 4:
                        iconRes = R.drawable._tnx_ico_wifi_100;
                        break;
                    default:
                        iconRes = R.drawable._tnx_ico_wifi_0;
                        break;
                }
                wifiIcon.setImageResource(iconRes);
            }
        }
    }

    /**
     * Reports the connection as a scanner-type status through eventBluetooth, then marks that
     * tag's popup item as connected.
     */
    public void onLegacyScannerConnected(String tag, String fullName, String details) {
        LoggerService.logVerbose("CustomActivity", "scanners: onScannerConnected(" + tag + "): " + fullName);
        UIEventBluetoothStatus connectionStatus = new UIEventBluetoothStatus(true);
        connectionStatus.setDeviceTypeToScanner();
        eventBluetooth(connectionStatus);
        updateScannerIcon(tag, true);
    }

    public void onLegacyScannerDisconnected(String tag, String fullName) {
        LoggerService.logVerbose("CustomActivity", "scanners: onScannerDisconnected(" + tag + "): " + fullName);
        UIEventBluetoothStatus connectionStatus = new UIEventBluetoothStatus(false);
        connectionStatus.setDeviceTypeToScanner();
        eventBluetooth(connectionStatus);
        updateScannerIcon(tag, false);
    }

    public void onLegacyScannerNoDeviceSelected(String tag) {
        LoggerService.logVerbose("CustomActivity", "scanners: onLegacyScannerNoDeviceSelected(" + tag + "): ");
    }

    public void onLegacyScannerTimeout(String tag) {

        LoggerService.logVerbose("CustomActivity", "scanners: onLegacyScannerTimeout(" + tag + ")");
    }

    public void onLegacyScannerData(int deviceId, int size, String tag, String fullName) {
        LoggerService.logVerbose("CustomActivity", "scanners: onLegacyScannerData(" + tag + "): " + fullName);
    }

    /**
     * Logs the error, then forwards it to the service; for example, severity 2 with message
     * "timeout" is posted as "2: timeout", tagged with the scanner.
     */
    public void onLegacyScannerError(int severity, String tag, String errorMessage) {
        LoggerService.logVerbose("CustomActivity", "scanners: onLegacyScannerError(" + tag + "): " + severity + ": " + errorMessage);
        // the error message is sent to the service for processing
        service.postError(2, 0, severity + ": " + errorMessage, tag);
    }

    /**
     * Manager callback for a connected scanner: it builds a scanner-type status, merges it through
     * eventBluetooth, then sets the tag's popup icon.
     */
    @Override
    public final void onScannerConnected(String tag, String fullName, String details) {
        Logger2.log("CustomActivity", "scanners: onScannerConnected(): " + tag);
        UIEventBluetoothStatus connectionStatus = new UIEventBluetoothStatus(true);
        connectionStatus.setDeviceTypeToScanner();
        eventBluetooth(connectionStatus);
        updateScannerIcon(tag, true);
    }

    @Override
    public void onScannerData(String tag, String data, int code, int size) {}

    /**
     * Same path as onScannerConnected, with a disconnected status and the disconnected icon.
     */
    @Override
    public final void onScannerDisconnected(String tag, String fullName, String details) {
        Logger2.log("CustomActivity", "scanners: onScannerDisconnected(): " + tag);
        UIEventBluetoothStatus connectionStatus = new UIEventBluetoothStatus(false);
        connectionStatus.setDeviceTypeToScanner();
        eventBluetooth(connectionStatus);
        updateScannerIcon(tag, false);
    }

    @Override
    public final void onScannerError(String tag, int code, String message) {}

    @Override
    public final void onReset() {}

    // The scanner clients report through VoiceEventListener; each call is the legacy event above.
    @Override
    public final void onSpeak(String tag, String fullName, String details) { onLegacyScannerConnected(tag, fullName, details); }

    @Override
    public final void onResult(String tag, String fullName) { onLegacyScannerDisconnected(tag, fullName); }

    @Override
    public final void onPartialResult(String tag) { onLegacyScannerNoDeviceSelected(tag); }

    @Override
    public final void onMessage(String tag) { onLegacyScannerTimeout(tag); }

    @Override
    public final void onCommand(int deviceId, int size, String tag, String fullName) { onLegacyScannerData(deviceId, size, tag, fullName); }

    @Override
    public final void onStatus(int severity, String tag, String errorMessage) { onLegacyScannerError(severity, tag, errorMessage); }

    /**
     * Broadcasts a command with action code 4 and the response action to the pairing component;
     * onStart calls it on every start.
     */
    public final void sendPairingRequest() {
        Intent intent = new Intent("com.zalbevel.bt_pairing.action.COMMAND");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The reply, if any, is expected on the response action named below, which this class does
        // not listen for itself.
        intent.putExtra("action", 4);
        intent.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE");
        sendBroadcast(intent);
    }
}
