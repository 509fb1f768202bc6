/*
 * Holds the app-wide settings in one shared singleton. initialize() runs once per context: it
 * starts the core API on a named or default config file, then copies the display, orientation,
 * Bluetooth, license and navigation-button values into public fields. It also loads the
 * application JSON file and builds the profile list. applyOrientation(), applyCommandBarSize() and
 * setAutoProfile() can reapply their values later. clear() drops the context, API, string helper
 * and profiles, so the next initialize() runs in full again. disabled, forceDrametix and
 * autoSelectProfile must be set before initialize() for it to use them.
 */
package config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import logging.Logger2;

import com.google.gson.Gson;
import com.daltevio.library.json.zalbevel.application.ApplicationMain;
import com.obvitro.common.LoggerService;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.kiosk.ZebraProfilesManager.NavBarSettings;

import java.io.FileReader;
import java.util.ArrayList;

import kotlin.text.StringsKt;

import app.zalbevel.support.ZalbeVelHelper;

import app.dialogs.ZalbeVelUtil;

public final class ConfigurationManager {

	/**
	 * Both names refer to the same object, which is created when the class loads.
	 */
	public final static ConfigurationManager INSTANCE = new ConfigurationManager();
	public final static ConfigurationManager instance = INSTANCE;

	public static ConfigurationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * initialize() rebuilds this list from the Profiles.* keys, and clear() sets it to null, so
	 * after a failed initialize() callers see null here.
	 */
	public ArrayList<Profile> profiles = new ArrayList<>();

	/**
	 * Only applyOrientation() writes these four flags. configureScreen() reads landscape and
	 * reverseLandscape, and isSpecialDevice() reads locked.
	 */
	public boolean reverseLandscape = false;

	public boolean landscape = false;

	public boolean taskBar = false;

	public boolean commandBar = true;

	public boolean locked = false;

	public boolean ignoreSensor = false;

	public boolean bluetoothOnAtStart = true;
	public boolean bluetoothKeepPairingOnStartup = false;
	public boolean bluetoothOffAtExit = false;
	public boolean bluetoothKeepPairingOnExit = false;
	public int bluetoothPairingVersion;
	public int calibrateVersion;
	public int engineVersion;
	public int barScannerVersion;

	public Context context = null;
	public Resources resources = null;

	public Profile currentProfile = null;

	public ZalbeVelHelper strings;
	public ZalbeVelApi api;

	/**
	 * Stays -1 until initialize() calls the API; 0 is treated as failure there.
	 */
	public int initResult = -1;
	public String exitPassword;
	/**
	 * The mode applyOrientation() settled on, which differs from the configured value when
	 * disabled or isDrametix() overrides it.
	 */
	public int orientationMode;

	public boolean homeButton;
	public boolean recentButton;
	public boolean notificationPullDown;
	public boolean splitScreenMode;
	public boolean navigationBar;

	public String muid;
	
	public String licenseAk;
	public String licenseRc;
	
	public String applicationDir;
	
	public String version;
	
	public String libVersion;
	
	public boolean forceDrametix = false;

	public String profileArgs = "";
	public String autoSelectProfile = "";

	public int startMode = 0;
	public boolean inputBlocked = false;

	public int minSizeA = 5;
	public int minSizeB = 5;
	public int minSizeD = 5;
	public int minSizeC = 5;

	public ApplicationMain applicationMain = null;				// loaded from _tnx_application.jcf
	/**
	 * initialize() first sets both from dimension resources; applyCommandBarSize() replaces both
	 * with one pixel value when it gets a size of 5 or more.
	 */
	public int actionBarWidth = 0;
	public int actionBarHeight = 0;

	public boolean disabled = false;

	// set by the splash screen from the display metrics
	public boolean isSquareScreen = false;

	// Side-bar layout puts the command and version bars at the side; the top bar can be forced.
	public boolean sideBarLayout = false;
	public boolean topBarForced = false;

	/**
	 * For example, sideBarLayout true with topBarForced false gives false; every other combination
	 * gives true.
	 */
	public final boolean isTopBarLayout() {
		return !sideBarLayout || topBarForced;
	}

	/**
	 * Switches read by the touch dispatcher: the device-fingerprint check of the keyboard
	 * workaround is on.
	 */
	public static final class Flags {
		public static boolean checkFingerprint = true;
	}


	/**
	 * Returns true at once while a context is held, so a second call with another file has no
	 * effect until clear() runs. If the API init returns 0 or throws, clear() undoes the partial
	 * state and the result is false. Otherwise the result is true only when at least one profile
	 * was loaded.
	 */
	public final boolean initialize(Context targetContext, String jsonFileName) {
		if (context != null) {
			return true;
		}

		context = targetContext;
		resources = targetContext.getResources();

		api = ZalbeVelApi.INSTANCE;
		ZalbeVelApi utilApi = ZalbeVelUtil.api;

		// A null or blank name becomes "", which selects init mode 0 below; any other name
		// selects mode 1.
		if (jsonFileName == null || StringsKt.isBlank(jsonFileName)) {
			jsonFileName = "";
		}

		// These defaults are overwritten below when the application file gives a command bar size
		// of 5 or more.
		actionBarWidth = (int) resources.getDimension(R.dimen.actionbar_width);
		actionBarHeight = (int) resources.getDimension(R.dimen.actionbar_height);

		try {
			initResult = api.init(context, jsonFileName, (jsonFileName.isEmpty() ? 0 : 1));

			if (initResult == 0) {
				clear();
				return false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			clear();
			return false;
		}

		version = api.getConfigPropString(100, "General.Version");
		
		libVersion = api.getConfigPropString(100, "General.LibVersion");

		int language = api.getConfigPropInteger(100, "General.Language");
		language = (language >= 0 && language < 25 ? language : 0);			// out of range falls back to 0
		// A configured 7 stays 7, while both 15 and 30 end as 0.
		language = (language == 15 ? 0 : language);

		strings = new ZalbeVelHelper(api, context, language);
		
		// Reads disabled and forceDrametix at this point, since applyOrientation() lets them
		// override the configured value.
		applyOrientation(api.getConfigPropInteger(100, "Display.UserInterface.Orientation"));
		
		bluetoothOnAtStart = api.getConfigPropBoolean(100, "Bluetooth.OnAtStart");
		bluetoothOffAtExit = api.getConfigPropBoolean(100, "Bluetooth.OffAtExit");
		bluetoothKeepPairingOnStartup = api.getConfigPropBoolean(100, "Bluetooth.KeepPairingOnStartup");
		bluetoothKeepPairingOnExit = api.getConfigPropBoolean(100, "Bluetooth.KeepPairingOnExit");
		
		// A name passed to setAutoProfile() before initialize() wins over the configured one; a
		// null configured value ends as an empty string.
		if(TextUtils.isEmpty(autoSelectProfile)) {
			autoSelectProfile = api.getConfigPropString(100, "General.AutoSelectProfile");
		}
		if( null == autoSelectProfile ) {
			autoSelectProfile = "";
		}
		taskBar = api.getConfigPropBoolean(100, "Display.UserInterface.TaskBar");
		commandBar = api.getConfigPropBoolean(100, "Display.UserInterface.CommandBar");
		applicationDir = api.getConfigPropString(100, "General.ApplicationDir");
		exitPassword = api.getConfigPropString(100, "General.ExitPassword");
		muid = api.getConfigPropString(100, "General.Muid");
		licenseAk = api.getConfigPropString(100, "General.sLicenseAk");
		notificationPullDown = api.getConfigPropBoolean(100, "Display.UserInterface.NotificationPullDown");
		recentButton = api.getConfigPropBoolean(100, "Display.UserInterface.RecentButton");
		splitScreenMode = api.getConfigPropBoolean(100, "Display.UserInterface.SplitScreenMode");
		navigationBar = api.getConfigPropBoolean(100, "Display.UserInterface.NavigationBar");
		homeButton = api.getConfigPropBoolean(100, "Display.UserInterface.HomeButton");

		// A null argument makes setLicenseRc() read the value through api, which is set by this
		// point.
		setLicenseRc(null);

		// Load json-configuration-file or create a default one
		// ----------------------------------------------------

		String applicationFile = ZalbeVelUtil.getApplicationDir() + "_tnx_application.jcf";

		// try-with-resources closes the reader. A missing or unparsable file is only logged, and
		// if applicationMain is still null the default instance below is used.
		try (FileReader reader = new FileReader(applicationFile)) {
			applicationMain = new Gson().fromJson(reader, ApplicationMain.class);
		} catch (Exception e) {
			LoggerService.logException("Configuration", e);
		}

		if (applicationMain == null) {
			applicationMain = new ApplicationMain();
		}


		// A volume outside 0..100 becomes 75: 150 gives 75, and 40 stays 40.
		applicationMain.applicationGeneral.beepVolume = (applicationMain.applicationGeneral.beepVolume < 0 || applicationMain.applicationGeneral.beepVolume > 100 ?  75 : applicationMain.applicationGeneral.beepVolume);
		// Sizes under 5 are stored as 0, so later readers see either 0 or a valid size; a valid
		// size also sets both action bar fields here.
		applicationMain.applicationDisplay.applicationUserInterface.commandBarSize = applyCommandBarSize(applicationMain.applicationDisplay.applicationUserInterface.commandBarSize);


		// Load profiles
		// -------------

		profiles = new ArrayList<>();
		// Each index i from 0 to count-1 builds its keys with fillIndex(), so i = 2 reads
		// Profiles[2].Index, Path and Name. A count of 0 or less leaves the list empty, and the
		// method then returns false.
		int profileCount = api.getConfigPropInteger(100, "Profiles.Size");
		for (int i = 0; i < profileCount; i++) {
			Profile p = new Profile();
			p.setId(api.getConfigPropInteger(100, fillIndex(i, "Profiles[#].Index")));
			p.setPath(api.getConfigPropString(100, fillIndex(i, "Profiles[#].Path")));
			p.setName(api.getConfigPropString(100, fillIndex(i, "Profiles[#].Name")));
			profiles.add(p);

		}

		return !profiles.isEmpty();
	}


	public final boolean initLibrary(Context targetContext, String logins) {
		return initialize(targetContext, logins);
	}

	/**
	 * A failed init runs clear(), which nulls api, so this is true only between a successful
	 * initialize() and the next clear().
	 */
	public final boolean isSDKLoaded() {
		return api != null;
	}

	public final boolean isInputBlocked() {
		if( inputBlocked ) {
			LoggerService.log("Configuration", "blocked: user input blocked");
		}
		return inputBlocked;
	}


	/**
	 * Requests the configured screen orientation and sets the fullscreen flags.
	 * Returns true when the current orientation differs from the requested one.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	public final boolean configureScreen(Activity activity) {

		// Ends true only when the current configuration orientation is the opposite of the one
		// requested below, such as landscape wanted while the device reports portrait. If
		// resources is null the catch leaves it false.
		boolean isLandscapeDevice = false;

		if (landscape) {

			try {
				if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					isLandscapeDevice = true;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (reverseLandscape) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				Logger2.log("Configuration", "configureScreen: from ORIENTATION_PORTRAIT -->: SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				Logger2.log("Configuration", "configureScreen: from ORIENTATION_PORTRAIT -->: SCREEN_ORIENTATION_LANDSCAPE");
			}
		} else {

			try {
				if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					isLandscapeDevice = true;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Logger2.log("Configuration", "configureScreen: from SCREEN_ORIENTATION_LANDSCAPE -->: ORIENTATION_PORTRAIT");
		}

		// With the task bar on, fullscreen is cleared only for windows that have not requested
		// FEATURE_NO_TITLE; with it off, fullscreen is always added.
		if (taskBar) {
			if (!activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		Logger2.log("Configuration", "configureScreen: status: " + isLandscapeDevice);
		return isLandscapeDevice;

	}

	public final void setCurrentProfile(Profile profile) {
		Logger2.log("Configuration", "configs: setCurrentProfile --> 1: " + (profile == null ? "NULL" : profile.getName()));

		currentProfile = profile;
	}


	/**
	 * Never returns null. A freshly made Profile is not stored, so changes made to it are lost.
	 */
	public final Profile getCurrentProfileOrNew() {
		Profile profile = currentProfile;

		if (currentProfile == null) {
			profile = new Profile();
		}
		return profile;
	}

	/**
	 * The value falls back from the profile size, to the application size, to the dimension
	 * resource. A profile size of 5 or more is already applied by the first applyCommandBarSize()
	 * call. Example: profile size 0, application size 40 and density 2.0 give 80 pixels. With no
	 * current profile the stored value is returned unchanged.
	 */
	public final int getActionBarHeight() {
		if (currentProfile != null) {
			if (applyCommandBarSize(currentProfile.getCommandBarSize()) == 0) {
				int i = applicationMain.applicationDisplay.applicationUserInterface.commandBarSize;
				if (i == 0) {
					actionBarHeight =(int) resources.getDimension(R.dimen.actionbar_height);
				}
				else {
					applyCommandBarSize(i); // this sets actionBarHeight - not very nice
				}
			}
		}

		return actionBarHeight;
	}


	/**
	 * Follows the same steps as getActionBarHeight(). applyCommandBarSize() writes the same number
	 * to both fields, so a valid size gives a square bar.
	 */
	public final int getActionBarWidth() {
		if (currentProfile != null) {
			if (applyCommandBarSize(currentProfile.getCommandBarSize()) == 0) {
				int i = applicationMain.applicationDisplay.applicationUserInterface.commandBarSize;
				if (i == 0) {
					actionBarWidth =(int) resources.getDimension(R.dimen.actionbar_width);
				}
				else {
					applyCommandBarSize(i); // this sets actionBarWidth - not very nice
				}
			}
		}

		return actionBarWidth;
	}


	/**
	 * A NullPointerException, such as strings being null before initialize() or after clear(),
	 * gives an empty string instead of failing.
	 */
	public String getString2(int stringID) {
		try {
			String s = strings.getLabelText(stringID);
			ZalbeVelUtil.logVerbose("Configuration", "config: getString(): %d -> %s", stringID, s);
			return s;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getString(int stringID) {
		return getString2(stringID);
	}



	/**
	 * A button enabled in the configuration leaves its setting unset (null).
	 */
	public final NavBarSettings createButtonVisibility(boolean buttonOnOff, boolean onlyNull) {
		
		NavBarSettings navBarSettings = new NavBarSettings();
		
		// With onlyNull, all six settings become true whatever the configuration says. Otherwise
		// both home-key settings follow homeButton, and each disabled button takes buttonOnOff.
		if (onlyNull) {
			navBarSettings.homeKeyUsage = Boolean.valueOf("true");
			navBarSettings.longPressHomeKeyUsage = Boolean.valueOf("true");
			navBarSettings.recentAppUsage = Boolean.valueOf("true");
			navBarSettings.notificationPullDown = Boolean.valueOf("true");
			navBarSettings.splitScreenMode = Boolean.valueOf("true");
			navBarSettings.navigationBarUsage = Boolean.valueOf("true");
		}
		else {
			navBarSettings.homeKeyUsage = (homeButton ? null : buttonOnOff); 
			navBarSettings.longPressHomeKeyUsage = (homeButton ? null : buttonOnOff);
			navBarSettings.recentAppUsage = (recentButton ? null : buttonOnOff);
			navBarSettings.notificationPullDown = (notificationPullDown ? null : buttonOnOff);
			navBarSettings.splitScreenMode = (splitScreenMode ? null : buttonOnOff);
			navBarSettings.navigationBarUsage = (navigationBar ? null : buttonOnOff);
		}
		return navBarSettings;
	}



	/**
	 * disabled forces mode 0 and isDrametix() forces mode 1, both overriding value. Modes: 1 is
	 * landscape ignoring the sensor, 3 landscape with sensor, 4 reverse landscape ignoring the
	 * sensor, 5 locked landscape, 6 unlocked landscape and 7 unlocked portrait. Any other value,
	 * including 0 and 2, gives locked portrait.
	 */
	public final void applyOrientation(int value) {
		// disabled is checked first, so it wins over isDrametix().
		if (disabled) {
			orientationMode = 0;
		}
		else if(isDrametix()) {
			orientationMode = 1;
		}
		else {
			orientationMode = value;
		}
		// Every case writes all four flags, so no flag keeps a value from an earlier call.
		switch( orientationMode ) {
			case 1:
				reverseLandscape = false;
				locked = false;
				landscape = true;
				ignoreSensor = true;
				break;
			case 3:
				locked = false;
				reverseLandscape = false;
				landscape = true;
				ignoreSensor = false;
				break;
				
			case 4:
				locked = false;
				landscape = true;
				reverseLandscape = true;
				ignoreSensor = true;
				break;
				
			case 5:
				locked = true;
				landscape = true;
				reverseLandscape = false;
				ignoreSensor = false;
				break;
				
			case 6:
				locked = false;
				landscape = true;
				reverseLandscape = false;
				ignoreSensor = false;
				break;

			case 7:
				locked = false;
				reverseLandscape = false;
				landscape = false;
				ignoreSensor = false;
				break;
				
			default:
				locked = true;
				reverseLandscape = false;
				landscape = false;
				ignoreSensor = false;
		}		
	}

	/**
	 * applicationMain, the orientation flags and the start parameters are not reset, so they carry
	 * into the next initialize().
	 */
	public final void clear() {
		context = null;
		resources = null;
		api = null;
		strings = null;
		if( profiles != null ) {
			profiles.clear();
			profiles = null;
		}
	}

	/**
	 * applyOrientation() sets locked to false for modes 6 and 7, so with its values this is true
	 * for exactly those two modes.
	 */
	public boolean isSpecialDevice()
	{
		if (!locked)
		{
			if ((orientationMode == 7) || (orientationMode == 6))
			{
				return true;
			}
		}

		return false;
	}
	
	public boolean isDrametix() {
		// forceDrametix short-circuits the Build check, so it applies on any hardware.
		return forceDrametix || ( Build.MANUFACTURER.equals("Drametix") && Build.MODEL.equals("WD100") );
	}

	/**
	 * getAutoHostIndex(), getAutoProfileName() and getAutoProcessName() read these values back.
	 */
	public final void setStartParameters(int host, String profile, String process) {
		setAutoProfile(host, profile, process);
	}

	public final int getAutoHostIndex() {
		return startMode;
	}

	public final String getAutoProfileName() {
		return autoSelectProfile;
	}

	public final String getAutoProcessName() {
		return profileArgs;
	}

	/**
	 * The checks test the parameter, not the field. An empty profile name keeps the earlier name
	 * and clears profileArgs, so (2, empty, x) keeps the name, sets profileArgs to empty and sets
	 * startMode to 2.
	 */
	public void setAutoProfile(int startMode, String autoSelectProfile, String profileArgs) {
		// overwrite profile name
		if(!TextUtils.isEmpty(autoSelectProfile))
			this.autoSelectProfile = autoSelectProfile;
		if(!TextUtils.isEmpty(autoSelectProfile))
			this.profileArgs       = profileArgs;
		else
			this.profileArgs= "";
		this.startMode = startMode;
	}


	/**
	 * Sizes under 5 return 0 and leave both stored sizes alone. Larger sizes are scaled by the
	 * display density into height and width, so 40 at density 1.5 gives 60. This needs resources,
	 * so it only works while initialize() has set them.
	 */
	public final int applyCommandBarSize(int size) {
		if (size < 5) { // Overwrite actionbar size to 0 if non valid value (<5)
			size = 0;
		}
		else {
			actionBarHeight = (int) (size * resources.getDisplayMetrics().density);
			actionBarWidth = actionBarHeight; // --> action bar height and width is the same digit
		}
		return size;
	}


	/**
	 * Replaces every # in the template, so index 3 turns Profiles[#].Name into Profiles[3].Name.
	 */
	public static String fillIndex(int index, String templ) {
		return templ.replace("#", String.valueOf(index));
	}


	/**
	 * A null argument reads the value through api, which must be set. Any other value, including
	 * an empty string, is stored as given.
	 */
	public final void setLicenseRc(String string_value) {
		this.licenseRc = (string_value == null ? api.getConfigPropString(100, "General.sLicenseRc") : string_value);
	}



} // end of class
