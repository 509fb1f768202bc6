/*
 * Holds the EMDK state for the ZEBRA path. EmdkListener.onOpened stores the EMDK and profile
 * managers and notifies the host's actions, while onClosed drops only the profile manager.
 * ProfileUpdateTask applies the NavBar profile in the background, then on the UI thread finishes
 * the activity if finishWhenDone is set. It next turns a CHECK_XML status into error fields for a
 * log line and calls the listener. The fields are public and are set and cleared by
 * KioskFunctions.
 */
package com.zalbevel.emulator.kiosk;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import logging.Logger2;

import com.obvitro.common.LoggerService;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.ProfileManager;
import com.zalbevel.emulator.KioskCallbacks;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ZebraProfilesManager {

    public ProfileManager profileManager;
    public EMDKManager emdkManager;
    public EmdkListener emdkListener;
    public final Activity activity;
    public final KioskHost host;
    /**
     * Set by applyNavBarProfile just before a task starts and read in onPostExecute, so a later
     * call overwrites the value seen by a task still running.
     */
    public boolean finishWhenDone;

    public ZebraProfilesManager(Activity activity, KioskHost host) {
        this.activity = activity;
        this.host = host;
        this.emdkManager = null;
        this.emdkListener = null;
        this.profileManager = null;
        this.finishWhenDone = false;
    }

    // 0 leaves the parameter out of the profile, 1 enables it, 2 disables it
    public static int toParamValue(Boolean value) {
        if (value == null) {
            return 0;
        }
        return value ? 1 : 2;
    }

    /**
     * Passed to EMDKManager.getEMDKManager, which calls these methods when EMDK opens or closes.
     */
    public final class EmdkListener implements EMDKManager.EMDKListener {

        @Override
        public final void onOpened(EMDKManager openedEmdkManager) {
            LoggerService.d("ZebraProfilesManager", "emdk: onOpened()");
            emdkManager = openedEmdkManager;
            profileManager = (ProfileManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.PROFILE);
            // The host is cast to KioskFunctions, so any other KioskHost implementation would
            // throw ClassCastException here.
            if (host != null) {
                ((KioskFunctions) host).actions.onEmdkOpened();
            }
        }

        @Override
        public final void onClosed() {
            LoggerService.d("ZebraProfilesManager", "emdk: onClosed()");
            // Only the profile manager is cleared; emdkManager stays set until disconnectEmdk
            // releases it.
            profileManager = null;
        }

    }

    public final class ProfileUpdateTask extends AsyncTask<String, Integer, EMDKResults> {

        public final KioskFunctions.ProfileDoneListener listener;
        public String errorName;
        public String errorType;
        public String errorDescription;
        public String errorMessage;

        /**
         * The KioskCallbacks argument is stored under the ProfileDoneListener type and cast back
         * in onPostExecute.
         */
        public ProfileUpdateTask(KioskCallbacks listener) {
            this.listener = listener;
        }

        @Override
        public final EMDKResults doInBackground(String[] results) {
            LoggerService.d("ZebraProfilesManager", "emdk: doInBackground()");
            // Errors start empty, so a status with no error tags reads as success.
            errorName = "";
            errorType = "";
            errorDescription = "";
            errorMessage = "";
            ProfileManager manager = ZebraProfilesManager.this.profileManager;
            // Null when EMDK closed after the task was queued; onPostExecute then only finishes
            // the activity and calls the listener.
            return manager == null ? null :
                    manager.processProfile("NavBar", ProfileManager.PROFILE_FLAG.SET, results);
        }

        @Override
        public final void onPostExecute(EMDKResults results) {
            LoggerService.d("ZebraProfilesManager", "emdk: onPostExecute(): " + finishWhenDone);
            // Finishing comes before the result is checked, so the activity finishes even when the
            // update failed.
            if (finishWhenDone) {
                activity.finish();
            }

            if (results == null) {
                if (this.listener == null) {
                    return;
                }
            } else {
                String resultMessage = "";
                // Only a CHECK_XML status is parsed; any other status logs an empty message.
                if (results.statusCode == EMDKResults.STATUS_CODE.CHECK_XML) {
                    String statusString = results.getStatusString();
                    try {
                        XmlPullParser xmlPullParser = Xml.newPullParser();
                        xmlPullParser.setInput(new StringReader(statusString));
                        parseErrors(xmlPullParser);
                        // errorMessage is not part of this test; success means the parser found
                        // neither a parm-error nor a characteristic-error.
                        if (TextUtils.isEmpty(this.errorName) && TextUtils.isEmpty(this.errorType)
                                && TextUtils.isEmpty(this.errorDescription)) {
                            resultMessage = "Profile update success.";
                        } else {
                            resultMessage = "Profile update failed." + this.errorMessage;
                        }
                    } catch (XmlPullParserException xmlPullParserException) {
                        resultMessage = xmlPullParserException.getMessage();
                    }
                }

                Logger2.log("ZebraProfilesManager", String.valueOf(resultMessage));
                if (this.listener == null) {
                    return;
                }
            }
            ((KioskCallbacks) this.listener).onKioskBlocked();
        }

        /**
         * Walks the parser events up to the first parm-error or characteristic-error start tag and
         * copies its attributes, so only that first error is kept. A missing attribute comes back
         * null, which TextUtils.isEmpty treats as empty. A parser failure is printed and leaves
         * the fields as they already were.
         */
        public final void parseErrors(XmlPullParser parser) {
            try {
                int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // getName returns null for events that are not tags, which is why the name
                    // comparisons sit inside the START_TAG check.
                    String name = parser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        if (name.equals("parm-error")) {
                            this.errorName = parser.getAttributeValue(null, "name");
                            this.errorDescription = parser.getAttributeValue(null, "desc");
                            this.errorMessage = " (Name: " + this.errorName + ", Error Description: "
                                    + this.errorDescription + ")";
                            break;
                        }

                        if (name.equals("characteristic-error")) {
                            this.errorType = parser.getAttributeValue(null, "type");
                            this.errorDescription = parser.getAttributeValue(null, "desc");
                            this.errorMessage = " (Type: " + this.errorType + ", Error Description: "
                                    + this.errorDescription + ")";
                            break;
                        }
                    }

                    eventType = parser.next();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }

    }

    /**
     * Each field that stays null leaves its parm out of the profile. The first two fields have no
     * initializer but also start as null.
     */
    public static final class NavBarSettings {
        public Boolean longPressHomeKeyUsage;
        public Boolean splitScreenMode;
        public Boolean homeKeyUsage = null;
        public Boolean recentAppUsage = null;
        public Boolean notificationPullDown = null;
        public Boolean navigationBarUsage = null;
    }

    /**
     * Empty marker type; EmdkListener casts the host to KioskFunctions to reach its actions.
     */
    public interface KioskHost {
    }

}
