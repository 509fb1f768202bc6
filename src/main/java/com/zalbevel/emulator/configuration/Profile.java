/*
 * Holds one emulator profile's settings. Some live in plain fields edited by setters; the rest
 * live in a ProfileMain model read from a JSON file in the profile's directory. A non-null name
 * passed to setName immediately triggers loadProfile, so setPath should come first. loadProfile
 * reads from the current path, fills missing model sections with defaults and keeps a JSON
 * snapshot of the scanner section. Indicator, bluetooth, beacon, bar and data-wedge accessors read
 * and write the model directly, while printer, key and most scanner settings live in fields. The
 * constructor seeds the orientation and action-bar flags, and applyOrientation later overwrites
 * them all.
 */
package com.zalbevel.emulator.configuration;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.files.FileUtils;
import com.google.gson.Gson;
import com.daltevio.library.json.zalbevel.profile.ProfileMain;
import com.daltevio.library.json.zalbevel.profile.scanner.SDK;
import com.daltevio.library.json.zalbevel.profile.scanner.ScannerDWOptions;
import com.daltevio.library.json.zalbevel.profile.scanner.ScannerMain;
import com.daltevio.library.json.zalbevel.profile.scanner.ViaIntent;
import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.R;

import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import config.ConfigurationManager;
import config.ProcessSession;

public class Profile implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization from computing one from the class shape,
     * so adding or removing members does not by itself make earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -507672193155311194L;
    /**
     * Both icon and pages are transient, so Java serialization skips them. The icon is filled
     * lazily by getIcon, and pages is the session list searched by getPage, counted by
     * getPageCount and emptied by clearPages.
     */
    public transient Drawable icon = null;
    public final transient ArrayList<ProcessSession> pages = new ArrayList<>();
    /**
     * Stays -1 until setId is called; it is also what toString prints and what getHeaderIndex
     * returns.
     */
    private int mId = -1;
    /**
     * Holds "N/A" until setName; loadProfile overwrites it with "error" whenever reading or
     * parsing the profile file fails.
     */
    private String mName = "N/A";
    /**
     * Kept without one trailing slash by setPath, so that loadProfile and getIcon can append "/"
     * and a file name.
     */
    private String mPath = "";
    private boolean mPrinterOn = false;
    private boolean mPrinterUSBAutoConnect;
    private int mSelectedProcessId;
    private String mTerminators;
    private int mTerminatorWait;
    private boolean mIsUpsideDown;
    private boolean mIsHorizontal;
    private int mOrientation;
    private String mBeaconPackage;
    private boolean mActionBarOnLeft;
    private boolean mActionBarOnTop;
    private boolean mActionBarOnBottom;
    private int mDisplayOff = -1;
    private int mPrinterType = 3;
    private String mHIDBTFilter = "";
    private boolean mHIDDeviceMajor;
    private boolean mHIDDiscoveryOn = true;
    private boolean mHIDScannerAvailable;
    private boolean mHIDSPPUnpairAll = true;
    private boolean mSDKScannerAvailable = false;
    private boolean mPrinterUnpairAll = true;
    private boolean mPrinterDeviceMajor;
    private int mPrinterUSBVendorID;
    private int mPrinterUSBDeviceClass;
    private String mPrinterUSBFilter;
    private String mScannerIntentAction = "";
    private String mScannerIntentExtra = "";
    private String mStartupProcess = "";
    private String mScannerBarcodeType;
    private String mScannerIntentCategory = "";
    private boolean mScannerIntentHasCategory;
    private String mScannerIntentCodeType = "";
    /**
     * Null until loadProfile runs, and never null once it has returned. Accessors such as
     * isBeaconOn, getCommandBarSize and isDataWedgeEnabled dereference it without a check.
     */
    private ProfileMain mProfileMain = null;
    /**
     * JSON text of the scanner section as it stood after the last loadProfile, and "{}" before any
     * load. Setters that change the scanner section, such as setBluetoothSPPOn and
     * setShowUnpairBarcode, do not refresh it.
     */
    private String mScannerMain = "{}";
    private String mKeySoundFile = "";
    private int mPrinterBTKeepOpenTime = 60;
    private String mScannerBTPIN = "";
    /**
     * 17 * 1000 gives 17000 until setScannerBTTimeout replaces it.
     */
    private int mScannerBTTimeout = 17 * 1000;
    private String mScannerBTFilter = "";
    private boolean mAskPrintAgain = false;
    private String mPrinterBTPIN = "";
    private String mPrinterBTFilter = "";
    /**
     * 7 * 1000 gives 7000 until setPrinterBTTimeout replaces it.
     */
    private int mPrinterBTTimeout = 7 * 1000;
    private boolean mShowIconKeyboard = true;
    private boolean mShowIconVolume;
    private boolean mShowIconVocalEngine;
    private boolean mKeySound;
    private boolean mKeyVibrate;
    private int mKeyVibrateDuration = 75;
    private int mScannerScannerType;
    private boolean mHasMultiSessionKeys;
    private boolean mPasswordValidated;
    private boolean mCPUAlwaysOn = true;
    private int mBrightnessLevel = 50;
    private int mBrightnessTime = 60;
    private boolean mScannerSPPUnpairAll;
    private boolean mScannerDeviceMajor;
    private boolean mScannerDiscoveryOn = true;


    public Profile() {
        // Seeds the layout flags from the global configuration. A later applyOrientation call
        // replaces the horizontal, left, top and bottom flags and also sets upside-down.
        final ConfigurationManager configuration = ConfigurationManager.INSTANCE;
        mIsHorizontal = configuration.landscape;
        mActionBarOnLeft = configuration.ignoreSensor;
        mActionBarOnTop = configuration.locked;
        mActionBarOnBottom = configuration.isSpecialDevice();
    }

    public int getBrightnessLevel() {
        return mBrightnessLevel;
    }

    public void setBrightnessLevel(int aLevel) {
        mBrightnessLevel = aLevel;
    }

    public int getBrightnessTime() {
        return mBrightnessTime;
    }

    public void setBrightnessTime(int aTime) {
        mBrightnessTime = aTime;
    }

    /**
     * The argument is used only when neither global override applies; disabled is checked first,
     * so it wins over isDrametix and forces 0, which takes the default branch. isDrametix forces 1
     * whatever is passed.
     */
    public void applyOrientation(int aOrientation) {
        mOrientation = ConfigurationManager.INSTANCE.disabled ? 0 : ConfigurationManager.INSTANCE.isDrametix() ? 1 : aOrientation;
        // Reset before the switch so that only cases 6 and 7 leave the bar at the bottom; every
        // other branch keeps it false.
        mActionBarOnBottom = false;
        // For example, with no global override, passing 2 matches no case, so the default branch
        // gives a vertical layout with the bar on top. Passing 4 is the only way to set
        // upside-down.
        switch (mOrientation) {
            case 1:
                mIsUpsideDown = false;
                mIsHorizontal = true;
                mActionBarOnLeft = true;
                mActionBarOnTop = false;
                break;
            // Cases 3 and 6 set the same flags except the bottom bar, which only case 6 turns on.
            case 3:
                mIsUpsideDown = false;
                mIsHorizontal = true;
                mActionBarOnLeft = false;
                mActionBarOnTop = false;
                break;
            case 4:
                mIsUpsideDown = true;
                mIsHorizontal = true;
                mActionBarOnLeft = true;
                mActionBarOnTop = false;
                break;
            case 5:
                mIsUpsideDown = false;
                mIsHorizontal = true;
                mActionBarOnLeft = false;
                mActionBarOnTop = true;
                break;
            case 6:
                mIsUpsideDown = false;
                mIsHorizontal = true;
                mActionBarOnLeft = false;
                mActionBarOnTop = false;
                mActionBarOnBottom = true;
                break;
            // Case 7 is the only branch that pairs a vertical layout with the bottom bar.
            case 7:
                mIsUpsideDown = false;
                mIsHorizontal = false;
                mActionBarOnLeft = false;
                mActionBarOnTop = false;
                mActionBarOnBottom = true;
                break;
            default:
                mIsUpsideDown = false;
                mIsHorizontal = false;
                mActionBarOnLeft = false;
                mActionBarOnTop = true;
                break;
        }
    }


    /**
     * Run by setName for any non-null name. Afterwards the model and its scanner, viaIntent and
     * dwOptions sections are non-null, and the password, data-wedge profile and char-map strings
     * are non-null.
     */
    public void loadProfile() {
        // try-with-resources closes the reader whether parsing succeeds or throws.
        try (final FileReader reader = new FileReader(mPath + "/_tnx_profile.jcf")) {
            final Gson json = new Gson();
            mProfileMain = json.fromJson(reader, ProfileMain.class);
        } catch (Exception e) {
            // A missing file, an I/O error or malformed JSON is logged and marks the name "error".
            // mProfileMain keeps whatever it held before this call, so a failed reload leaves the
            // previous model in place.
            LoggerService.c("Profile", e);
            mName = "error";
        }
        // Gson returns null for an empty file, and after a failed first load the field is still
        // null; either way a fresh default model replaces it.
        if (mProfileMain == null) {
            mProfileMain = new ProfileMain();
        }
        if (mProfileMain.scanner == null) {
            mProfileMain.scanner = new ScannerMain();
        }
        // fill in defaults for missing entries
        if (mProfileMain.scanner.viaIntent == null) {
            mProfileMain.scanner.viaIntent = new ViaIntent();
        }
        if (mProfileMain.scanner.viaIntent.maintainOnProfileChange == null) {
            mProfileMain.scanner.viaIntent.maintainOnProfileChange = true;
        }
        if (mProfileMain.scanner.sdk.maintainOnProfileChange == null) {
            mProfileMain.scanner.sdk.maintainOnProfileChange = true;
        }
        if (mProfileMain.scanner.dataWedgeProfile == null) {
            mProfileMain.scanner.dataWedgeProfile = "";
        }
        if (mProfileMain.scanner.dwOptions == null) {
            mProfileMain.scanner.dwOptions = new ScannerDWOptions();
        }
        if (mProfileMain.display.userInterface.indicators.multiSession == null) {
            mProfileMain.display.userInterface.indicators.multiSession = "DISABLED";
        }
        if (mProfileMain.general.password == null) {
            mProfileMain.general.password = "";
        }
        // Both char-map fields are cleared together when either is missing, so a half-set pair
        // never survives. For example, name "X" with a null device type becomes two empty strings.
        if (mProfileMain.keyboard.charMapName == null || mProfileMain.keyboard.charMapDeviceType == null) {
            mProfileMain.keyboard.charMapName = "";
            mProfileMain.keyboard.charMapDeviceType = "";
        }
        // The snapshot is taken after the defaults above are filled, so it already contains the
        // default viaIntent, dwOptions and data-wedge profile.
        mScannerMain = new Gson().toJson(mProfileMain.scanner);
    }

    public ProcessSession getPage(int aSessionId) {
        ProcessSession page;
        // Linear scan that returns the first session with a matching id. With duplicate ids the
        // later sessions are never returned, and null means no match.
        for (Iterator<ProcessSession> iterator = pages.iterator(); iterator.hasNext(); ) {
            page = iterator.next();
            if (page.sessionId == aSessionId) {
                return page;
            }
        }
        return null;
    }

    public int getScannerBTTimeout() {
        return mScannerBTTimeout;
    }

    public void setHIDScannerAvailable(boolean aAvailable) {
        mHIDScannerAvailable = aAvailable;
    }

    public void setTerminators(String aTerminators) {
        mTerminators = aTerminators;
    }

    public String getScannerBarcodeType() {
        return mScannerBarcodeType;
    }

    public void setHasMultiSessionKeys(boolean aHasMS) {
        mHasMultiSessionKeys = aHasMS;
    }

    public boolean isBtHeadset() {
        try {
            // A null anywhere on the chain from the model to this flag, including before any load,
            // throws NullPointerException, which is caught here to report false.
            return mProfileMain.display.userInterface.indicators.btHeadset;
        } catch (NullPointerException e) {
            return false;
        }
    }

    public String getScannerIntentAction() {
        return mScannerIntentAction;
    }

    public void setId(int aId) {
        mId = aId;
    }

    public boolean isBatteryLevelEnabled() {
        try {
            // Compared case-insensitively. Any value other than "DISABLED", including "PERCENTS",
            // counts as enabled, and a missing model or value counts as enabled too.
            return !mProfileMain.display.userInterface.indicators.batteryLevel.equalsIgnoreCase("DISABLED");
        } catch (NullPointerException e) {
            return true;
        }
    }

    public String getScannerIntentCategory() {
        return mScannerIntentCategory;
    }

    public void setKeySound(boolean aKeySound) {
        mKeySound = aKeySound;
    }

    public boolean isBatteryLevelPercents() {
        try {
            // Only "PERCENTS" in any case returns true; isBatteryLevelEnabled also returns true
            // for that value.
            return mProfileMain.display.userInterface.indicators.batteryLevel.equalsIgnoreCase("PERCENTS");
        } catch (NullPointerException e) {
            return false;
        }
    }

    public String getScannerIntentExtra() {
        return mScannerIntentExtra;
    }

    public void setKeySoundFile(String aKeySoundFile) {
        // Stored trimmed, and null becomes "", so getKeySoundFile never returns null.
        mKeySoundFile = aKeySoundFile == null ? "" : aKeySoundFile.trim();
    }

    public boolean isShowIconKeyboard() {
        return mShowIconKeyboard;
    }

    public String getScannerMain() {
        return mScannerMain;
    }

    public void setKeyVibrate(boolean aKeyVibrate) {
        mKeyVibrate = aKeyVibrate;
    }

    public boolean isShowIconVocalEngine() {
        return mShowIconVocalEngine;
    }

    public int getScannerScannerType() {
        return mScannerScannerType;
    }

    public void setKeyVibrateDuration(int aKeyVibrateDuration) {
        mKeyVibrateDuration = aKeyVibrateDuration;
    }

    public boolean isWiFiSignal() {
        try {
            // Only "ENABLED" in any case counts, so an unknown string reports false while a
            // missing value reports true.
            return mProfileMain.display.userInterface.indicators.wiFiSignal.equalsIgnoreCase("ENABLED");
        } catch (NullPointerException e) {
            return true;
        }
    }

    public int getSelectedProcessId() {
        return mSelectedProcessId;
    }

    public void setName(String aName) {
        // Null clears the name without loading. Any other value reloads the profile from the
        // current path, and if that load fails, the name just set is replaced with "error".
        if (aName == null) {
            mName = "";
        } else {
            mName = aName;
            loadProfile();
        }
    }

    public String getStartupProcess() {
        return mStartupProcess;
    }

    public int getTerminatorWait() {
        return mTerminatorWait;
    }

    public void setPasswordValidated(boolean aValid) {
        // An empty password leaves nothing to validate, so the flag is forced true whatever is
        // passed. loadProfile makes the password non-null, but the model itself must already be
        // loaded.
        mPasswordValidated = mProfileMain.general.password.isEmpty() ? true : aValid;
    }

    public String getTerminators() {
        return mTerminators;
    }

    public void setPath(String aPath) {
        // Null becomes "", and one trailing slash is removed: "/data/p/" becomes "/data/p", while
        // "/data/p//" keeps one slash.
        mPath = aPath == null ? "" : aPath;
        if (mPath.endsWith("/")) {
            mPath = mPath.substring(0, mPath.length() - 1);
        }
    }

    public boolean isHasMultiSessionKeys() {
        return mHasMultiSessionKeys;
    }

    public void setPrinterBTFilter(String aPrinterBTFilter) {
        mPrinterBTFilter = aPrinterBTFilter;
    }

    public boolean isScannerIntentHasCategory() {
        return mScannerIntentHasCategory;
    }

    public void setPrinterBTKeepOpenTime(int aPrinterBTKeepOpenTime) {
        mPrinterBTKeepOpenTime = aPrinterBTKeepOpenTime;
    }

    public boolean isActionBarOnBottom() {
        return mActionBarOnBottom;
    }

    public void setPrinterBTPIN(String aPrinterBTPIN) {
        mPrinterBTPIN = aPrinterBTPIN;
    }

    public boolean isActionBarOnLeft() {
        return mActionBarOnLeft;
    }

    public void setPrinterBTTimeout(int aPrinterBTTimeout) {
        mPrinterBTTimeout = aPrinterBTTimeout;
    }

    public boolean isActionBarOnTop() {
        return mActionBarOnTop;
    }

    public void setPrinterDeviceMajor(boolean aPrinterDeviceMajor) {
        mPrinterDeviceMajor = aPrinterDeviceMajor;
    }

    public boolean isAskPrintAgain() {
        return mAskPrintAgain;
    }

    public void setPrinterOn(boolean mPrinterOn) {
        this.mPrinterOn = mPrinterOn;
    }

    public boolean isBluetoothOffAtClose() {
        // Unlike the indicator getters, the bluetooth and beacon accessors have no null guard and
        // need a loaded model.
        return mProfileMain.bluetooth.offAtClose;
    }

    public void setPrinterType(int aPrinterType) {
        mPrinterType = aPrinterType;
    }

    public boolean isBluetoothOnAtOpen() {
        return mProfileMain.bluetooth.onAtOpen;
    }

    public void setPrinterUSBAutoConnect(boolean aPrinterUSBAutoConnect) {
        mPrinterUSBAutoConnect = aPrinterUSBAutoConnect;
    }

    /** The selection screen also asks the empty profile it starts with, which has no model yet. */
    public boolean usesBeacons() {
        return mProfileMain != null && isBeaconOn();
    }

    public boolean managesBluetooth() {
        // Reports false before any load, in the same way usesBeacons does, instead of
        // dereferencing a null model.
        return mProfileMain != null && isBluetoothOffAtClose();
    }

    public boolean isBeaconOn() {
        return mProfileMain.beacon.on;
    }


    public void setPrinterUSBDeviceClass(int aPrinterUSBDeviceClass) {
        mPrinterUSBDeviceClass = aPrinterUSBDeviceClass;
    }

    public boolean isCPUAlwaysOn() {
        return mCPUAlwaysOn;
    }

    public void setPrinterUSBFilter(String aPrinterUSBFilter) {
        mPrinterUSBFilter = aPrinterUSBFilter;
    }

    public boolean isHIDDeviceMajor() {
        return mHIDDeviceMajor;
    }

    public void setPrinterUSBVendorID(int aPrinterUSBVendorID) {
        mPrinterUSBVendorID = aPrinterUSBVendorID;
    }

    public boolean isHIDDiscoveryOn() {
        return mHIDDiscoveryOn;
    }

    public void setPrinterUnpairAll(boolean aPrinterUnpairAll) {
        mPrinterUnpairAll = aPrinterUnpairAll;
    }

    public boolean isHIDSPPUnpairAll() {
        return mHIDSPPUnpairAll;
    }

    public void setScannerBTFilter(String aScannerBTFilter) {
        mScannerBTFilter = aScannerBTFilter;
    }

    public boolean isHIDScannerAvailable() {
        return mHIDScannerAvailable;
    }

    public void setScannerBTPIN(String aScannerBTPIN) {
        mScannerBTPIN = aScannerBTPIN;
    }

    public boolean isKeySound() {
        return mKeySound;
    }

    public void setScannerBTTimeout(int aScannerBTTimeout) {
        mScannerBTTimeout = aScannerBTTimeout;
    }

    public void clearPages() {
        pages.clear();
    }

    public boolean isKeyVibrate() {
        return mKeyVibrate;
    }

    public void setScannerBarcodeType(String aScannerBarcodeType) {
        mScannerBarcodeType = aScannerBarcodeType;
    }

    public boolean isHorizontal() {
        return mIsHorizontal;
    }

    public void setScannerDeviceMajor(boolean aScannerDeviceMajor) {
        mScannerDeviceMajor = aScannerDeviceMajor;
    }

    public boolean isPasswordValidated() {
        return mPasswordValidated;
    }

    public void setScannerDiscoveryOn(boolean aScannerDiscoveryOn) {
        mScannerDiscoveryOn = aScannerDiscoveryOn;
    }

    public int getCommandBarSize() {
        // Reads the model directly, so it needs loadProfile to have run and the display sections
        // to be present.
        return mProfileMain.display.userInterface.commandBarSize;
    }

    public boolean isVertical() {
        return !mIsHorizontal;
    }

    public void setScannerIntentAction(String aScannerIntentAction) {
        // Stored trimmed, and null becomes "", as with the category, code-type and extra setters
        // below.
        mScannerIntentAction = aScannerIntentAction == null ? "" : aScannerIntentAction.trim();
    }


    public int getDisplayOff() {
        return mDisplayOff;
    }


    public boolean isPrinterDeviceMajor() {
        return mPrinterDeviceMajor;
    }

    public void setScannerIntentCategory(String aScannerIntentCategory) {
        mScannerIntentCategory = aScannerIntentCategory == null ? "" : aScannerIntentCategory.trim();
    }

    public String getHIDBTFilter() {
        return mHIDBTFilter;
    }

    public boolean isPrinterOn() {
        return mPrinterOn;
    }

    public String getScannerIntentCodeType() {
        return mScannerIntentCodeType;
    }

    public void setScannerIntentCodeType(String aScannerIntentCodeType) {
        mScannerIntentCodeType = aScannerIntentCodeType == null ? "" : aScannerIntentCodeType.trim();
    }

    public void enableShowIconKeyboard() {
        mShowIconKeyboard = true;
    }

    public Drawable getIcon(Context aContext) {
        // Loaded once and then cached. A later setPath does not reload it unless the public icon
        // field is set back to null.
        if (icon == null) {
            icon = FileUtils.loadDrawable(aContext, mPath + "/_tnx_ico_profile.png", R.drawable._tnx_ico_profile);
        }
        return icon;
    }

    public boolean isPrinterUSBAutoConnect() {
        return mPrinterUSBAutoConnect;
    }

    public void setScannerIntentExtra(String aScannerIntentExtra) {
        mScannerIntentExtra = aScannerIntentExtra == null ? "" : aScannerIntentExtra.trim();
    }

    public int getId() {
        return mId;
    }

    /**
     * The profile file has no header or header-cache settings: the header shows the profile's
     * index and its process count, with no limit, and stays off; the cache stays off at the size
     * SelectPPH resets it to.
     */
    public int getHeaderIndex() {
        return mId;
    }

    public boolean isHeaderEnabled() {
        return false;
    }

    public int getHeaderCount() {
        // Tracks the live session list, so the header count changes as pages are added or cleared.
        return getPageCount();
    }

    public int getHeaderLimit() {
        return 0;
    }

    public boolean isCacheEnabled() {
        return false;
    }

    public boolean isCachePersistent() {
        return false;
    }

    public int getCacheSize() {
        return 200;
    }

    public boolean isPrinterUnpairAll() {
        return mPrinterUnpairAll;
    }

    public void setScannerIntentHasCategory(boolean aScannerIntentHasCategory) {
        mScannerIntentHasCategory = aScannerIntentHasCategory;
    }

    public String getKeySoundFile() {
        return mKeySoundFile;
    }

    public boolean isScannerDeviceMajor() {
        return mScannerDeviceMajor;
    }

    public void setSDKScannerAvailable(boolean aAvailable) {
        mSDKScannerAvailable = aAvailable;
    }

    public int getKeyVibrateDuration() {
        return mKeyVibrateDuration;
    }

    public boolean isScannerDiscoveryOn() {
        return mScannerDiscoveryOn;
    }

    public void setBluetoothSPPOn(boolean on) {
        // Changes only the model; the mScannerMain snapshot keeps the old value until the next
        // loadProfile.
        mProfileMain.scanner.bluetoothSPP.on = on;
    }

    public String getName() {
        return mName;
    }

    public boolean isSDKScannerAvailable() {
        return mSDKScannerAvailable;
    }

    public void setScannerSPPUnpairAll(boolean aScannerSPPUnpairAll) {
        mScannerSPPUnpairAll = aScannerSPPUnpairAll;
    }

    @SuppressWarnings("unused")
    public String getPath() {
        return mPath;
    }

    public boolean isScannerSPPUnpairAll() {
        return mScannerSPPUnpairAll;
    }

    public void setScannerScannerType(int aScannerScannerType) {
        mScannerScannerType = aScannerScannerType;
    }

    public String getPrinterBTFilter() {
        return mPrinterBTFilter;
    }

    public boolean isBtScannerSPP() {
        try {
            return mProfileMain.display.userInterface.indicators.btScannerSPP;
        } catch (NullPointerException e) {
            return false;
        }
    }

    public void setSelectedProcessId(int aProcessId) {
        mSelectedProcessId = aProcessId;
    }

    public int getPrinterBTKeepOpenTime() {
        return mPrinterBTKeepOpenTime;
    }

    public boolean isShowUnpairBarcode() {
        return mProfileMain.scanner.bluetoothSPP.showUnpairBarcode;
    }

    public void setCommandBar(boolean commandBar) {
        this.mProfileMain.display.userInterface.commandBar = commandBar;
    }

    public String getPrinterBTPIN() {
        return mPrinterBTPIN;
    }

    public boolean isDataWedgeEnabled() {
        ScannerMain settings = mProfileMain.scanner;
        // True only when the SDK scanner is on and a data-wedge profile name is set. loadProfile
        // guarantees that name is non-null, so isEmpty cannot throw on it after a load.
        return (settings.sdk.on && !settings.dataWedgeProfile.isEmpty());
    }

    public void setBtHeadset(boolean btHeadset) {
        this.mProfileMain.display.userInterface.indicators.btHeadset = btHeadset;
    }

    public int getPrinterBTTimeout() {
        return mPrinterBTTimeout;
    }

    public void setBtScannerSPP(boolean btScannerSPP) {
        this.mProfileMain.display.userInterface.indicators.btScannerSPP = btScannerSPP;
    }

    public int getPrinterType() {
        return mPrinterType;
    }

    public void setAskPrintAgain(boolean aAskPrintAgain) {
        mAskPrintAgain = aAskPrintAgain;
    }

    public void setBatteryLevel(int anEnable) {
        // Maps 2 to "PERCENTS", any other positive value to "ENABLED", and zero or negatives to
        // "DISABLED"; for example 1 gives "ENABLED" and -1 gives "DISABLED".
        final String status = anEnable == 2 ? "PERCENTS" : anEnable > 0 ? "ENABLED" : "DISABLED";
        try {
            // A missing model section is swallowed rather than thrown, matching the guarded
            // readers above.
            mProfileMain.display.userInterface.indicators.batteryLevel = status;
        } catch (NullPointerException e) {
            // ignore
        }
    }

    public int getPrinterUSBDeviceClass() {
        return mPrinterUSBDeviceClass;
    }

    public void setBeaconOn(boolean beaconOn) {
        mProfileMain.beacon.on = beaconOn;
    }

    public void setGprsSignal(boolean anEnable) {
        final String status = anEnable ? "ENABLED" : "DISABLED";
        // Has no null guard, unlike setBatteryLevel and setWiFiSignal, so it needs a loaded model
        // with indicators present.
        mProfileMain.display.userInterface.indicators.gprsSignal = status;
    }

    public String getPrinterUSBFilter() {
        return mPrinterUSBFilter;
    }

    public void setBeaconPackage(String aPackage) {
        mBeaconPackage = aPackage;
    }

    public int getPrinterUSBVendorID() {
        return mPrinterUSBVendorID;
    }

    public void setShowIconVocalEngine(boolean aShowIconVocalEngine) {
        mShowIconVocalEngine = aShowIconVocalEngine;
    }

    @Override public String toString() {
        // For example, id 3 and name "Main" give "3: Main"; before setId is called the prefix is
        // "-1".
        return mId + ": " + mName;
    }

    public void setShowIconVolume(boolean aShowIconVolume) {
        mShowIconVolume = aShowIconVolume;
    }

    public int getPageCount() {
        return pages.size();
    }

    public void setCPUAlwaysOn(boolean aCPUAlwaysOn) {
        mCPUAlwaysOn = aCPUAlwaysOn;
    }

    public void setWiFiSignal(int anEnable) {
        // Any positive value enables the indicator, and zero or a negative value disables it.
        final String status = anEnable > 0 ? "ENABLED" : "DISABLED";
        try {
            mProfileMain.display.userInterface.indicators.wiFiSignal = status;
        } catch (NullPointerException e) {
            // ignore
        }
    }

    public ProfileMain getProfileMain() {
        return mProfileMain;
    }


    public void setDisplayOff(int displayOff) {
        mDisplayOff = displayOff;
    }


    public void setTaskBar(boolean taskBar) {
        this.mProfileMain.display.userInterface.taskBar = taskBar;
    }

    public SDK getSdk() {
        // Returns a fresh SDK when the model, scanner or sdk is missing. Changes made to that
        // returned object are not stored in the profile.
        return (mProfileMain == null || mProfileMain.scanner == null || mProfileMain.scanner.sdk == null) ? new SDK() : mProfileMain.scanner.sdk;
    }

    public void setHIDBTFilter(String aHIDBTFilter) {
        mHIDBTFilter = aHIDBTFilter;
    }

    public void setShowUnpairBarcode(boolean aShowUnpairBarcode) {
        // Writes the model directly, so the mScannerMain snapshot is not updated until the next
        // loadProfile.
        mProfileMain.scanner.bluetoothSPP.showUnpairBarcode = aShowUnpairBarcode;
    }

    public String getScannerBTFilter() {
        return mScannerBTFilter;
    }

    public void setHIDDeviceMajor(boolean aHIDDeviceMajor) {
        mHIDDeviceMajor = aHIDDeviceMajor;
    }

    public String getScannerBTPIN() {
        return mScannerBTPIN;
    }

    public void setHIDSPPUnpairAll(boolean aHIDSPPUnpairAll) {
        mHIDSPPUnpairAll = aHIDSPPUnpairAll;
    }

    public void setTerminatorWait(int aTerminatorWait) {
        mTerminatorWait = aTerminatorWait;
    }

    public void setStartupProcess(String aStartupProcess) {
        mStartupProcess = aStartupProcess;
    }
}
