/*
 * Displays license details for the device, taken either from licenses loaded off the main thread
 * or from stored values. onCreate shows a progress bar and reads the stored serial. It then starts
 * a TaskRunnable on a new thread, or calls showLicenses with an empty map at once when the
 * General.Licensed property is set or the license type is 70 or 76. showLicenses hides the
 * progress bar, and an empty map yields one of three fixed row sets. A non-empty map fills
 * contractIds and licensesByContract, adds a contract spinner when there are several, and renders
 * the first contract. showContract turns one contract into a LicenseDetails, and addDetailRows
 * lists its fields.
 */
package com.zalbevel.emulator.menu_main;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;

import actionbar.ActionBarController;
import app.dialogs.PreferencesStore;
import app.dialogs.TerminalActivity;
import app.license.LicenseFile;
import app.task.MenuAdapter;
import app.task.MenuItem2;
import app.task.MenuSelectionListener;
import app.task.TaskRunnable;
import config.ConfigurationManager;
import fr.daltevio.libraries.licensing.HOLicensing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ActivityLicenseInfo extends TerminalActivity {

	/**
	 * Position in contractIds that is rendered first; it is also passed to the background task.
	 */
	public static final int defaultIndex = 0;
		
	public ConfigurationManager appState;

	public ListView listView;
	
	public final ZalbeVelApi api = ZalbeVelApi.INSTANCE;

	public String serialNumber;
	/**
	 * Licenses keyed by contract id, set by showLicenses and read by showContract.
	 */
	public HashMap<Integer, HOLicensing.HOLicenseInfo> licensesByContract;
	/**
	 * Holds the map keys in entrySet order; the spinner list is built from the same unchanged map
	 * in the same order, so spinner position i matches contractIds[i].
	 */
	public int[] contractIds;
	public ProgressBar progressBar;

	@Override
	public final void onCreate(Bundle store) {
		appState = ConfigurationManager.instance;
		appState.configureScreen(this);
		super.onCreate(store);	

		scheduleDisplayOff(-1, false);

		setContentView(R.layout.activity_main_menu_ho_license);
		
		ActionBarController actionBar = new ActionBarController(this, R.menu.actionbar_menu_back, true);
		actionBar.showStatusMessage(215, true);
		
		super.setupPresenter(actionBar, false);
		
		// Starts empty, so showContract has nothing to index until showLicenses fills it from a
		// non-empty map.
		contractIds = new int[]{};

		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(ProgressBar.VISIBLE);

		serialNumber = PreferencesStore.INSTANCE.readString("sojpbljdsf");

		// Background loading is used only when the boolean property is false and the license type
		// is neither 70 nor 76; every other case goes straight to the empty-map branch of
		// showLicenses.
		if (!api.getConfigPropBoolean(100, "General.Licensed")
				&& api.getLicenseType()!=70 && api.getLicenseType()!=76)  {
			// licenses are loaded in the background
			new Thread(new TaskRunnable(this, this, 2, defaultIndex)).start();
		} else  {
			showLicenses(new HashMap<Integer, HOLicensing.HOLicenseInfo>());
		}
	}

	public final void showLicenses(HashMap<Integer, HOLicensing.HOLicenseInfo> licenses) {
		// Hides the progress bar shown in onCreate, whichever branch follows.
		progressBar.setVisibility(ProgressBar.GONE);
		
		// listView is set here and reused by showContract, so showContract must not run before
		// this line.
		listView = findViewById(R.id.menu_list_view);

		int contractId;

		ArrayList<MenuItem2> items = new ArrayList<>();

		// Starts at -1 so the first ++index gives row id 0.
		int index = items.size()-1;

		if (licenses.isEmpty()) {
			if (api.getLicenseType() == 70) {
				items.add(new MenuItem2(++index, appState.getString2(223), serialNumber));
				addLicenseTypeRow(items);
				items.add(new MenuItem2(++index, appState.getString2(218), getPackageName()));

			} else if ((api.getConfigPropBoolean(100, "General.Licensed") || api.getLicenseType() == 76)
					&& !(appState.licenseRc == null ? "" : appState.licenseRc).isEmpty()) {
				// The stored value is split on '#': field 0 becomes licenseRc and field 2 becomes
				// licenseAk, so "a#b#c" gives licenseRc "a" and licenseAk "c". With fewer than
				// three fields, decrypted[2] throws before either is set, and the catch only turns
				// null fields into empty strings.
				String[] decrypted = PreferencesStore.INSTANCE.readString("sqdlfho82b").split("#");
				try {
					appState.licenseAk = decrypted[2];
					appState.setLicenseRc(decrypted[0]);
				} catch (Exception e) {
					appState.setLicenseRc(appState.licenseRc == null ? "" : appState.licenseRc);
					appState.licenseAk = appState.licenseAk == null ? "" : appState.licenseAk;
				}

				items.add(new MenuItem2(++index, appState.getString2(223), serialNumber));
				addLicenseTypeRow(items);
				// Resyncs index with the list size after addLicenseTypeRow has appended its three
				// or four rows, so the next id follows them.
				index = items.size() - 1;
				items.add(new MenuItem2(++index, appState.getString2(218), "com.voixtreme.vocalengine"));

			}  else  {
				String androidVersion = String.format(Locale.getDefault(), "Android %s (API %d)",
						Build.VERSION.RELEASE, Build.VERSION.SDK_INT);

				items.add(new MenuItem2(++index, appState.getString2(164), appState.getString2(169)));
				items.add(new MenuItem2(++index, appState.getString2(223), serialNumber));
				items.add(new MenuItem2(++index, appState.getString2(218), getPackageName()));
				items.add(new MenuItem2(++index, appState.getString2(222), androidVersion));
			}
			MenuAdapter adapter = new MenuAdapter(this, items);
			listView.setAdapter(adapter);

		}  else  {
        	
			// The spinner appears only with two or more contracts; a single contract is rendered
			// without it.
			if (licenses.size() > 1) {
				Spinner mySpinner = findViewById(R.id.contract_spinner);
				mySpinner.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams paramsSpinner = (RelativeLayout.LayoutParams) mySpinner.getLayoutParams();
				// Layout-params margins are in pixels.
				paramsSpinner.topMargin = 15;

            	ArrayList<String> contracts = new ArrayList<>();

            	for ( Map.Entry<Integer, HOLicensing.HOLicenseInfo> entry : licenses.entrySet()) {
            		// A single space stands in when an entry has no license file, which keeps one
            		// spinner entry per map entry.
            		contracts.add(entry.getValue().getLicenseInfo() == null ? " " : entry.getValue().getLicenseInfo().getContractKey());
            	}

            	ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        contracts);
            	
        		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     		
        		mySpinner.setAdapter(adapter);
        		
				mySpinner.setOnItemSelectedListener(new MenuSelectionListener(this));

        	}
        	
        	// Resized to the map size and refilled in the same entrySet order as the spinner
        	// entries.
        	contractIds = new int[licenses.size()];
        	index = 0;
        	
        	for ( Map.Entry<Integer, HOLicensing.HOLicenseInfo> entry : licenses.entrySet()) {
        		
        		contractId = entry.getKey();
        		contractIds[index] = contractId;
        		
        		++index;
        	}      	
        	
        	this.licensesByContract = licenses;
        	
			// Renders position 0, which matches the spinner's initial selection.
			showContract(defaultIndex);
        }
    }

	/**
	 * Builds the rows for the contract at position index of contractIds and replaces the list
	 * adapter with them; index must lie within contractIds.
	 */
	public final void showContract(final int index) {
		final ArrayList<MenuItem2> items = new ArrayList<>();
		LicenseDetails details = null;
		int contractId = contractIds[index];

		// Contract id 76 is read from the stored preference instead of from licensesByContract.
		if (contractId == 76) {
			final int sizer = items.size()-1;
			// The stored value must split on "#E#" into at least 13 fields, otherwise only the
			// serial row is shown. Fields 0 to 2 and 4 to 12 are read by position, while
			// contractType is set to "76" rather than taken from field 3.
			final String[] decryptedSerialnum = PreferencesStore.INSTANCE.readString("sqdlfho82b").split("#E#");
			if ((decryptedSerialnum.length < 13)) {
				items.add(new MenuItem2(sizer + 1, appState.getString2(223), serialNumber));
			} else {
				details = new LicenseDetails();
				details.contractKey = decryptedSerialnum[0];
				details.serialNumber = decryptedSerialnum[1];
				details.version = decryptedSerialnum[2];
				details.contractType = String.valueOf(76);
				details.deviceUuid = decryptedSerialnum[4];
				details.packageName = decryptedSerialnum[5];
				details.brand = decryptedSerialnum[6];
				final String displayString = decryptedSerialnum[7];
				details.model = decryptedSerialnum[8];
				details.manufacturer = decryptedSerialnum[9];
				details.osVersion = decryptedSerialnum[10];
				details.mode = decryptedSerialnum[11] ;
				details.validity = decryptedSerialnum[12] ;
				addDetailRows(items, details) ;
			}
		} else {
			// requireNonNull throws a NullPointerException if the id has no entry or maps to null.
			HOLicensing.HOLicenseInfo licenseInfo = Objects.requireNonNull(licensesByContract.get(contractId));

			// Device fields come from Build and the app; the license fields below stay null when
			// the entry has no license file.
			details = new LicenseDetails();
			details.brand = Build.BRAND;
			details.manufacturer = Build.MANUFACTURER;
			details.model = Build.MODEL;
			details.packageName = getPackageName();
			details.osVersion = String.format(Locale.getDefault(), "Android %s (API %d)",
					Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
			details.version = "1.1.0 (log)";
			details.serialNumber = serialNumber;

			LicenseFile lic = licenseInfo.getLicenseInfo();
			if (lic != null) {
				details.mode = lic.getMode();
				details.contractType = String.valueOf(contractIds[index]);
				details.deviceUuid = lic.getDeviceUuid();
				details.contractKey = lic.getContractKey();
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				// Both dates are formatted as yyyy-MM-dd and joined with " - ".
				details.validity = sdf.format(lic.getBeginDate()) + " - " + sdf.format(lic.getEndDate());
			}

			addDetailRows(items, details);
		}

		// A fresh adapter is created on each call, so selecting another contract replaces all
		// rows.
		MenuAdapter adapter = new MenuAdapter(this, items);
		listView.setAdapter(adapter);
	}

	/**
	 * Plain holder for the twelve values that addDetailRows shows; any field left null is passed
	 * to its row as null.
	 */
	public static final class LicenseDetails {
		public String contractKey = null ;
		public String serialNumber = null ;
		public String version = null ;
		public String contractType = null ;
		public String packageName = null ;
		public String brand = null ;
		public String manufacturer = null ;
		public String model = null ;
		public String osVersion = null ;
		public String deviceUuid = null ;
		public String mode = null ;
		public String validity = null ;
	}

	/**
	 * Appends twelve rows in a fixed order, with ids continuing from the current list size; on an
	 * empty list they are 0 to 11.
	 */
	public final void addDetailRows(final ArrayList<MenuItem2> items, final LicenseDetails details) {
		int index = items.size() - 1;
		items.add(new MenuItem2(++index, appState.getString2(214), details.contractKey));
		items.add(new MenuItem2(++index, appState.getString2(216), details.contractType));
		items.add(new MenuItem2(++index, appState.getString2(155), details.mode));
		items.add(new MenuItem2(++index, appState.getString2(156), details.validity));
		items.add(new MenuItem2(++index, appState.getString2(224), details.deviceUuid));
		items.add(new MenuItem2(++index, appState.getString2(217), details.version));
		items.add(new MenuItem2(++index, appState.getString2(222), details.osVersion));
		items.add(new MenuItem2(++index, appState.getString2(223), details.serialNumber));
		items.add(new MenuItem2(++index, appState.getString2(219), details.brand));
		items.add(new MenuItem2(++index, appState.getString2(171), details.manufacturer));
		items.add(new MenuItem2(++index, appState.getString2(221), details.model));
		items.add(new MenuItem2(++index, appState.getString2(218), details.packageName));
	}

	/**
	 * The superclass handles the item first, then the screen closes on any long-pressed action-bar
	 * item.
	 */
	@Override
	public final void onMenuItemLongClick(MenuItem item) {
		super.onMenuItemLongClick(item);
		finish();
	}

	/**
	 * Appends rows for licenseRc, muid and licenseAk, showing a null licenseRc or licenseAk as an
	 * empty string, then possibly a license-type row.
	 */
	public final void addLicenseTypeRow(ArrayList<MenuItem2> items) {
		int itemsCount = items.size() - 1; // base 0 
		items.add(new MenuItem2(++itemsCount, appState.getString2(165), appState.licenseRc == null ? "" : appState.licenseRc));
		items.add(new MenuItem2(++itemsCount, appState.getString2(166), appState.muid));
		items.add(new MenuItem2(++itemsCount, appState.getString2(167), appState.licenseAk == null ? "" : appState.licenseAk));
		
		String licenseType = "";

		// initResult 10, 11 or 12 picks a name; otherwise license type 70 or 76 does, and any
		// other combination leaves the string empty.
		switch (appState.initResult) {
			case 10 :
				licenseType = "OCP";
				break;
			case 11 :
				licenseType = "K&N";
				break;
			case 12 :
				licenseType = "AD";
				break;
			default :
				if (api.getLicenseType() == 70) {
					licenseType = "Brightline";
				}
				else if (api.getLicenseType() == 76) {
					licenseType = "Sonora";
				}
				break;
		}

		// No type row is added when no name was chosen, so this method adds either three or four
		// rows.
		if (!licenseType.isEmpty()) {
			items.add(new MenuItem2(++itemsCount, appState.getString2(172), licenseType));
		}
	}

}
