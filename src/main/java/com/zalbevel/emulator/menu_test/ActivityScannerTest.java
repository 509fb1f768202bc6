/*
 * Shows the data of each barcode scan so scanners can be tested. onCreate only binds the service.
 * The layout, action bar, views and EventBus registration are set up in onServiceConnected, which
 * also registers scannerCallback with the service's client registry. Scans reach onCommand by four
 * routes: that callback, the UIEventBCResponse and sticky UIEventScannerData bus events, and the
 * onScannerData override; onCommand formats the data and fills the table. Title-bar menu clicks
 * play one of the current host's configured scanner beeps.
 */
package com.zalbevel.emulator.menu_test;

import org.greenrobot.eventbus.EventBus;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.daltevio.library.json.zalbevel.process.ProcessMain;
import com.daltevio.library.json.zalbevel.process.emulation.EmulationCommonScannerBeep;
import com.obvitro.common.LoggerService;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.events.UIEventBCResponse;
import com.zalbevel.emulator.events.UIEventScannerData;
import com.zalbevel.emulator.events.UIEventTitleBarMenuClicked;
import com.zalbevel.emulator.service.ZalbeVelService;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import actionbar.ActionBarController;
import config.ConfigurationManager;
import app.connection.BarScanner;
import app.connection.VoiceEventListener;
import app.dialogs.TerminalActivity;
import app.feedback.ProfileEventManager;
import ui.emulator.ClickHandler;
import logging.Logger2;

public class ActivityScannerTest extends TerminalActivity {

	public static final int DEFAULT_FLAGS = 0;
	public ZalbeVelService scannerService;
    public ConfigurationManager strings;

	public TextView barcodeText;
	public TextView barcodeLengthText;
	public TextView barcodeTypeText;
	public TextView scannerStatusText;
	public TableLayout scanTable;
	
	public final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is cast to the service's LocalBinder, so this only works for the
			// in-process ZalbeVelService bound in onCreate.
			ZalbeVelService.LocalBinder sBinder = (ZalbeVelService.LocalBinder) binder;
			scannerService = sBinder.getService();
			scannerService.clientRegistry.register(scannerCallback);

			setContentView(R.layout.activity_test_scanner);

			final ActionBarController ab = new ActionBarController(ActivityScannerTest.this, R.menu.actionbar_menu_test_scanner, true);
            ab.showStatusMessage(144, true);
            setupPresenter(ab, false);
			
	    	barcodeText = (TextView) findViewById(R.id.barcode);
	    	barcodeLengthText = (TextView) findViewById(R.id.barcodeLength);
	    	barcodeTypeText = (TextView) findViewById(R.id.barcodeType);
	    	scanTable = (TableLayout)findViewById(R.id.scanTable);

            scannerStatusText = (TextView) findViewById(R.id.start_scanner_text);
            scannerStatusText.setText(strings.getString2(239));
			
			// The scan button stays hidden unless the registry holds an "SDK" client that scans
			// with the camera; in that case the button triggers that client.
			final BarScanner sdk = (BarScanner)scannerService.clientRegistry.get("SDK");
	    	
	    	if (sdk != null && sdk.getUsingBarScannerCamera()) {
	    		Button btn = (Button) findViewById(R.id.scan);
				btn.setText(strings.getString2(238));
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new ClickHandler(sdk, 1));
	    	}

			// The guard matters because EventBus throws if the same subscriber is registered
			// twice, and this method runs again each time the service reconnects.
			if (!EventBus.getDefault().isRegistered(ActivityScannerTest.this))
				EventBus.getDefault().register(ActivityScannerTest.this);
		}
		
		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			scannerService = null;
		}
	};
	
	/**
	 * Only onCommand acts on scans; the other callbacks just log, and onReset does nothing.
	 */
	public final VoiceEventListener scannerCallback = new VoiceEventListener() {
		
		@Override
		public final void onSpeak(String event, String text, String lang) {
			LoggerService.logVerbose("ActivityScannerTest", "scanners: onConnected(" + event + "): " + text + " - " + lang);
		}
		
		@Override
		public final void onResult(String event, String data) {
			LoggerService.logVerbose("ActivityScannerTest", "scanners: onDisconnected(" + event + "): ");
		}
		
		@Override
		public final void onReset() {
			// NOP
		}
		
		@Override
		public final void onPartialResult(String event) {
			LoggerService.logVerbose("ActivityScannerTest", "scanners: onNoDeviceSelected(" + event + "): ");
		}
		
		@Override
		public final void onMessage(String event) {
			LoggerService.logVerbose("ActivityScannerTest", "scanners: onTimeout(" + event + ")");
		}
		
		// Callers here pass the length as the first argument, which this method does not read;
		// comm is the barcode type code. The views it fills exist only after onServiceConnected
		// has run.
		@Override
		public final void onCommand(int type, int comm, String device, String data) {
			String formattedData = data;
			// Data goes through the API's formatBarcode only while the service has a current host;
			// otherwise the raw string is shown.
			if (scannerService.currentHost == null) {
				LoggerService.logVerbose("ActivityScannerTest", "scanners: onScannerData(" + device + "): " + comm + ": " + data);
			} else {
				LoggerService.logVerbose("ActivityScannerTest", "scanners: onScannerData(" + device + "): formatBarcode(): " + comm + ": " + data);
	
				formattedData = ZalbeVelApi.Companion.getINSTANCE().formatBarcode(comm, data);
			}
			
			if (formattedData == null) {
				LoggerService.logError("ActivityScannerTest", "scanners: scanned data is NULL");
				return;
			}
			
			// The first scan swaps the waiting prompt for the result table.
			scannerStatusText.setVisibility(View.GONE);
			scanTable.setVisibility(View.VISIBLE);
			
			// Control characters are shown as their hex code in parentheses
			StringBuilder builder = new StringBuilder(formattedData.length());
			for (char c : formattedData.toCharArray()) {
				// Example: a scan of A, tab, B becomes "A(9)B"; a carriage return shows as "(d)"
				// because the code is written in hexadecimal.
				if (c < ' ') {
					builder.append("(");
					builder.append(Integer.toHexString(c));
					builder.append(")");
				} else {
					builder.append(c);
				}
			}
			barcodeText.setText(builder.toString());
			// The length is taken from the formatted data before escaping, so the example above
			// counts 3, not 5.
			int length = formattedData.length();
			barcodeLengthText.setText(String.valueOf(length));
			String barcodeType = Logger2.getBarcodeTypeName(comm);
			barcodeTypeText.setText(barcodeType);
		}
		
		@Override
		public final void onStatus(int type, String event, String detail) {
			LoggerService.logVerbose("ActivityScannerTest", "scanners: onError(" + event + "): " + type + ": " + detail);
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
        strings = ConfigurationManager.getInstance();

		strings.configureScreen(this);

		super.onCreate(savedInstanceState);	
		
		bindService(new Intent(this, ZalbeVelService.class), serviceConnection, BIND_IMPORTANT);
	}

	@Override
	public final void onMenuItemLongClick(android.view.MenuItem item) {
        super.onMenuItemLongClick(item);
        finish();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Re-registers the callback on each resume once the service is bound; the first
		// registration happens in onServiceConnected.
		if (scannerService != null)
			scannerService.clientRegistry.register(scannerCallback);
	}

	@Override
	public final void onStart() {
		super.onStart();
		scannerManager.enableScanners();
	}

	@Override
	public final void onStop() {
		scannerManager.disableScanners();
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBroadcastResult(final UIEventBCResponse event) {
		// Only scanner responses are shown; the event's length and type go to onCommand's first
		// two parameters.
		if (event.isScannerResponse()) {
            String data = event.getData();
            int length = event.getLength();
            int type = event.getType();

            scannerCallback.onCommand(length, type, "backwardsCompatibility", data);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void eventBroadcastResult(final UIEventScannerData event) {
		// The sticky event is removed as soon as it is handled, so a later registration does not
		// deliver the same scan again.
		EventBus.getDefault().removeStickyEvent(event);
		
		String data = event.getData();
		int length = event.getData().length();
		int type = event.getType();

        scannerCallback.onCommand(length, type, "backwardsCompatibility", data);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventTitleBarMenuClicked(final UIEventTitleBarMenuClicked event) {
        final int menu = event.getMenuId();
		if (menu == R.id.popup_back)
			return;
		
		ProcessMain process = null;
		
		// Without a current host there is no session process to take beep settings from, so the
		// click does nothing.
		if (scannerService.currentHost != null) {
			process = scannerService.profile.getPage(scannerService.currentHost.sessionId).process;
		} else {
			return;
		}
		
		EmulationCommonScannerBeep beep = null;
		
		// Each menu picks a beep name from the host or busy beep settings and looks it up among
		// the configured scanner beeps; other menu ids leave beep null, so nothing plays.
		if (menu == R.id.popup_host)
			beep = ProfileEventManager.findBeepByName(process.emulation.common.hostBeeps.scannerBeep, process.emulation.common.scannerBeeps);
		else if (menu == R.id.popup_double)
			beep = ProfileEventManager.findBeepByName(process.emulation.common.hostBeeps.doubleScannerBeep, process.emulation.common.scannerBeeps);
		else if (menu == R.id.popup_busy)
			beep = ProfileEventManager.findBeepByName(process.emulation.common.busyBeeps.scannerBeep, process.emulation.common.scannerBeeps);
		
		if (beep != null)
			scannerService.broadcastScanBeep(beep);
	}

	@Override
	public final void onDestroy() {
		// Unregisters from the bus and unbinds the service bound in onCreate.
		EventBus.getDefault().unregister(this);
		
		 unbindService(serviceConnection);
		 
		 super.onDestroy();
	}

    /**
     * Reorders the arguments into onCommand's order: length first, then comm, then the type string
     * as the device name.
     */
    @Override
    public final void onScannerData(String type, String message, int length, int comm) {
        this.scannerCallback.onCommand(length, comm, type, message);
    }
}
