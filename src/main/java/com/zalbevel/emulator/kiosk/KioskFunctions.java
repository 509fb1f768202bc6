/*
 * Applies kiosk restrictions in a way that depends on the device maker, which the constructor
 * picks once from Build.MANUFACTURER. For ZEBRA, connectEmdk creates a ZebraProfilesManager and
 * asks EMDK for a manager. The profile manager only arrives later through the listener, and
 * applyNavBarProfile then turns NavBarSettings into UiMgr profile XML for an async update task.
 * For HONEYWELL, applyKioskSettings broadcasts config-import intents; other makers only get a
 * setup callback. The ZEBRA paths need connectEmdk to have run first, and disconnectEmdk clears
 * the shared state again.
 */
package com.zalbevel.emulator.kiosk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import logging.Logger2;

import com.daltevio.library.json.zalbevel.application.ApplicationUserInterface;
import com.obvitro.common.LoggerService;
import com.obvitro.common.kotlin.common.CmnFiles;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.zalbevel.emulator.KioskCallbacks;

import config.ConfigurationManager;

/**
 * KioskHost is an empty marker; ZebraProfilesManager casts its host back to KioskFunctions to
 * reach actions.
 */
public final class KioskFunctions implements ZebraProfilesManager.KioskHost {

    public final Manufacturer manufacturer;
    /**
     * Not final: connectEmdk sets it on ZEBRA devices and disconnectEmdk clears it. While it is
     * null, every profile path here sends nothing.
     */
    public ZebraProfilesManager zebraManager;
    public final Activity activity;
    public final ConfigurationManager config;
    public final KioskActions actions;

    public KioskFunctions(Activity activity, KioskActions actions) {
        this.activity = activity;
        this.actions = actions;
        // Matches the exact manufacturer string, so any other value, including the same name with
        // different case, becomes GENERIC.
        switch (Build.MANUFACTURER) {
            case "Zebra Technologies":
                manufacturer = Manufacturer.ZEBRA;
                break;
            case "Honeywell":
                manufacturer = Manufacturer.HONEYWELL;
                break;
            default:
                manufacturer = Manufacturer.GENERIC;
                break;
        }

        // Shared singleton configuration, read by applyKioskSettings and by the lock and exit
        // methods.
        config = ConfigurationManager.INSTANCE;
    }

    /**
     * Builds a config-import intent for a file in the "honeywell/" folder under the common path.
     * No separator is inserted between the common path and that folder name.
     */
    @SuppressLint("WrongConstant")
    public static Intent createImportIntent(String xmlFile) {
        String dir = CmnFiles.Companion.getCmnPath() + "honeywell/";
        Intent intent = new Intent("com.honeywell.ezconfig.intent.action.IMPORT_XML");
        intent.putExtra("path", dir + xmlFile);
        // The flags are set from a raw int, which is why lint's WrongConstant check is suppressed
        // on this method.
        intent.setFlags(289407008);
        return intent;
    }

    /**
     * For HONEYWELL and GENERIC it runs the setup callback and returns true. For ZEBRA it returns
     * whether EMDK accepted the request, or false if the call threw. Acceptance does not mean the
     * profile manager is ready, because it is only set later in EmdkListener.onOpened.
     */
    public final boolean connectEmdk() {
        boolean isConnected = true;
        switch (manufacturer) {
            case ZEBRA: {
                zebraManager = new ZebraProfilesManager(this.activity, this);
                LoggerService.d("ZebraProfilesManager", "emdk: connectEMDK()");
                // The constructor leaves emdkManager null, so for the new manager just created
                // this check always passes and a listener is made.
                if (zebraManager.emdkManager == null) {
                    zebraManager.emdkListener = zebraManager.new EmdkListener();
                }
                // Reset first so that an exception thrown below leaves the result false.
                isConnected = false;
                try {
                    // SUCCESS is the only status treated as connected.
                    isConnected = EMDKManager.getEMDKManager(this.activity, zebraManager.emdkListener).statusCode
                            == EMDKResults.STATUS_CODE.SUCCESS;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            break;
            case HONEYWELL: {
                this.actions.onHoneywellSetup();
            }
            break;
            default: {
                this.actions.onGenericSetup();
            }
        }
        return isConnected;
    }

    /**
     * Releases EMDK and nulls every shared reference, so later profile calls find no manager. A
     * failure during release is swallowed so that the references are still cleared.
     */
    public final void disconnectEmdk() {
        ZebraProfilesManager manager = zebraManager;
        if (manager != null) {
            LoggerService.d("ZebraProfilesManager", "emdk: disconnect()");
            EMDKManager emdkManager = manager.emdkManager;
            if (emdkManager != null) {
                try {
                    emdkManager.release();
                } catch (Exception ignored) {
                }
                manager.emdkManager = null;
            }
            manager.emdkListener = null;
            manager.profileManager = null;
            zebraManager = null;
        }
    }

    /**
     * For ZEBRA it sends the nav-bar profile from createButtonVisibility(true, isBackEnabled). For
     * HONEYWELL it broadcasts one import for each of homeButton, splitScreenMode and recentButton
     * that the configuration has set to false. Other makers only act on finish.
     */
    public final void applyKioskSettings(boolean finish, boolean isBackEnabled) {
        switch (manufacturer) {
            case ZEBRA: {
                ZebraProfilesManager.NavBarSettings navBarSettings = ConfigurationManager.INSTANCE
                        .createButtonVisibility(true, isBackEnabled);
                applyNavBarProfile(null, navBarSettings, finish);
            }
            // Returns rather than breaks, so the finish call below is skipped. Finishing is left
            // to applyNavBarProfile or the update task, and if zebraManager is null the activity
            // is not finished at all.
            return;
            case HONEYWELL: {
                ApplicationUserInterface userInterface = this.config.applicationMain.applicationDisplay.applicationUserInterface;
                if (!userInterface.homeButton) {
                    this.activity.sendBroadcast(createImportIntent("HomeEnabled_DeviceConfig.xml"));
                }

                if (!userInterface.splitScreenMode) {
                    this.activity.sendBroadcast(createImportIntent("SearchEnabled_DeviceConfig.xml"));
                }

                if (!userInterface.recentButton) {
                    this.activity.sendBroadcast(createImportIntent("AppSwitchEnabled_DeviceConfig.xml"));
                }
            }
            break;
            default:
                break;
        }

        // Reached only by HONEYWELL and GENERIC.
        if (finish) {
            this.activity.finish();
        }

    }

    /**
     * Locking disables every navigation button the configuration does not keep enabled;
     * unlocking turns them back on.
     */
    public final void applyLock(boolean lock, boolean finish) {
        // The second flag is false both when locking and when unlocking.
        applyNavBarProfile(null, config.createButtonVisibility(!lock, false), finish);
    }

    /**
     * With a Zebra profile manager the buttons are restored and the update finishes the activity,
     * so true means the exit is handled here.
     */
    public final boolean tryExit() {
        // Without a Zebra manager nothing is sent, and the false result leaves the exit to the
        // caller.
        if (zebraManager == null) {
            return false;
        }
        applyNavBarProfile(null, config.createButtonVisibility(true, true), true);
        return true;
    }

    /**
     * listener.onKioskBlocked runs at once when zebraManager is null, when no parm is produced, or
     * when the profile manager is missing. Otherwise it runs after the update task ends. A null
     * listener is allowed on every path.
     */
    public final void applyNavBarProfile(KioskCallbacks listener, ZebraProfilesManager.NavBarSettings settings, boolean finish) {
        final ZebraProfilesManager manager = zebraManager;
        if (manager != null) {
            // Stored on the manager for the task's onPostExecute, which finishes the activity
            // before reporting back.
            manager.finishWhenDone = finish;
            int bluetoothPopupUsage = ZebraProfilesManager.toParamValue(null);

            StringBuilder params = new StringBuilder();
            // toParamValue maps each setting: null gives 0 and leaves the parm out, true gives 1,
            // false gives 2. For example, homeKeyUsage false appends <parm name="HomeKeyUsage"
            // value="2"/>.
            if (ZebraProfilesManager.toParamValue(settings.homeKeyUsage) != 0) {
                params.append("<parm name=\"HomeKeyUsage\" value=\"").append(ZebraProfilesManager.toParamValue(settings.homeKeyUsage)).append("\"/>");
            }
            if (ZebraProfilesManager.toParamValue(settings.recentAppUsage) != 0) {
                params.append("<parm name=\"RecentAppButtonUsage\" value=\"").append(ZebraProfilesManager.toParamValue(settings.recentAppUsage)).append("\"/>");
            }
            if (ZebraProfilesManager.toParamValue(null) != 0) {
                params.append("<parm name=\"StatusBarUsage\" value=\"").append(ZebraProfilesManager.toParamValue(null)).append("\"/>");
            }
            if (ZebraProfilesManager.toParamValue(settings.notificationPullDown) != 0) {
                params.append("<parm name=\"NotificationPullDown\" value=\"").append(ZebraProfilesManager.toParamValue(settings.notificationPullDown)).append("\"/>");
            }
            if (bluetoothPopupUsage != 0) {
                params.append("<parm name=\"BluetoothPairingPopupUsage\" value=\"").append(bluetoothPopupUsage).append("\"/>");
            }
            if (ZebraProfilesManager.toParamValue(settings.splitScreenMode) != 0) {
                params.append("<parm name=\"SplitScreenMode\" value=\"").append(ZebraProfilesManager.toParamValue(settings.splitScreenMode)).append("\"/>");
            }
            if (ZebraProfilesManager.toParamValue(settings.navigationBarUsage) != 0) {
                params.append("<parm name=\"NavigationBarUsage\" value=\"").append(ZebraProfilesManager.toParamValue(settings.navigationBarUsage)).append("\"/>");
            }
            if (ZebraProfilesManager.toParamValue(settings.longPressHomeKeyUsage) != 0) {
                params.append("<parm name=\"LongPressHomeKeyUsage\" value=\"").append(ZebraProfilesManager.toParamValue(settings.longPressHomeKeyUsage)).append("\"/>");
            }
            String paramsStr = params.toString();
            Logger2.log("ZebraProfilesManager", "emdk: params: " + paramsStr);
            // An empty string means every setting mapped to 0.
            if (paramsStr.isEmpty()) {
                // The activity is finished directly here only when there is no listener. With a
                // listener, control falls through to onKioskBlocked and finish is not applied.
                if (listener == null) {
                    if (finish) {
                        this.activity.finish();
                    }
                    return;
                }
            } else {
                // Wraps the parms in a profile named "NavBar" with a UiMgr characteristic; the
                // task later applies it under the same profile name.
                String[] profileXml = {"<?xml version=\"1.0\" encoding=\"utf-8\"?><characteristic type=\"Profile\"><parm name=\"ProfileName\" value=\"NavBar\"/><characteristic type=\"UiMgr\" version=\"0.2\">"
                        + paramsStr + "</characteristic></characteristic>"};
                Logger2.log("ZebraProfilesManager", "ZebraManager: " + profileXml[0]);
                // profileManager is set only in onOpened and cleared in onClosed, so the profile
                // cannot be sent before EMDK opens or after it closes.
                if (manager.profileManager != null) {
                    // The XML goes to the task as a one-element array, and the task reads
                    // profileManager again on its background thread.
                    manager.new ProfileUpdateTask(listener).execute(new String[]{profileXml[0]});
                    return;
                } else {
                    LoggerService.e("ZebraProfilesManager", "mProfileManager not loaded");
                    if (listener == null) {
                        return;
                    }
                }
            }
            // Reached with a non-null listener after an empty profile or a missing profile
            // manager. Neither path finishes the activity.
            listener.onKioskBlocked();
        } else if (listener != null) {
            listener.onKioskBlocked();
        }

    }

    /**
     * Empty type that ProfileUpdateTask uses as the type of its stored listener, which it casts
     * back to KioskCallbacks before calling it.
     */
    public interface ProfileDoneListener {
    }

    /**
     * onGenericSetup and onHoneywellSetup are called from connectEmdk; onEmdkOpened is called from
     * ZebraProfilesManager.EmdkListener once EMDK opens.
     */
    public interface KioskActions {

        void onGenericSetup();

        void onHoneywellSetup();

        void onEmdkOpened();

    }

    public enum Manufacturer {
        GENERIC,
        ZEBRA,
        HONEYWELL

    }

}
