/*
 * Runs as a bound, sticky Android service that keeps the list of host connections, picks the
 * current host, and drives connects and disconnects through the engine api, optionally through an
 * SSL proxy or SSH tunnel whose local entry supplies the session's host name and port. It also
 * turns scanner, printer and pairing responses into EventBus events, forwards converted keys to
 * the engine, and acts on the profile events the engine reports through profileEventListener.
 * onCreate must run first: it publishes the static instance, registers the beep and profile
 * listeners on the api, and creates the connection list. connections, currentHost, previousHostId
 * and the scanner fields are shared between the connection methods and the event handlers.
 * onDestroy tears these down in a fixed order.
 */
package com.zalbevel.emulator.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import callbacks.CalibrateCallback;

import com.obvitro.common.LoggerService;
import com.obvitro.common.params.ResponseClass;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.DelayedExit;
import com.zalbevel.emulator.configuration.APIErrorMessage;
import com.zalbevel.emulator.events.UIEventBCResponse;
import com.zalbevel.emulator.events.UIEventBluetoothStatus;
import com.zalbevel.emulator.events.UIEventCreateErrorMessage;
import com.zalbevel.emulator.events.UIEventDeviceConnected;
import com.zalbevel.emulator.events.UIEventProfileLoaded;
import com.zalbevel.emulator.events.UIEventResponseClass;
import com.zalbevel.emulator.events.UIEventScannerData;
import com.zalbevel.emulator.events.UIEventScannerType;
import com.zalbevel.emulator.hardware_key_handler.KeyConverter;

import config.ConfigurationManager;
import config.HostConnection;
import config.ProcessSession;

import app.connection.BarScanner;
import app.connection.TaskRunner;

import fr.daltevio.libraries.scanner.BaseScanner;

import java.util.ArrayList;
import java.util.Locale;

import logging.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.printer.PrinterHandler;

import app.feedback.BeepPlayer;
import app.task.TaskRunnable;

import app.feedback.ProfileEventManager;
import app.feedback.SshCallbacks;
import app.feedback.SslCallbacks;

import sslproxy.ProxyManager.ProxyEntry;

import app.sslproxy.SslProxyProvider;

import app.dialogs.ZalbeVelUtil;
import app.dialogs.UiActionTask;

import app.tunnel.SshManager;

/**
 * General service.
 */
public final class ZalbeVelService extends ProfileLoadService

	implements ZalbeVelApi.BeepListener

{
	// singleton
    public static ZalbeVelService instance;

	/**
	 * Created in onCreate. profileEventListener offers every engine profile event to it first, and
	 * onCloseDown is forwarded to it.
	 */
	public	ProfileEventManager		profileEventManager;

    public CalibrateCallback 		calibrator;

	/**
	 * Replaced by each posted UIEventScannerType. Cleared to null by onCreate and by
	 * releaseScanner.
	 */
	public	UIEventScannerType 			scannerType;
    /**
     * Three states. It is null after onCreate and after each configure-scanner event. The enable
     * and disable events only overwrite it when it already holds a value.
     */
    public	Boolean 					scannerEnabled;
	/**
	 * Set to empty by onCreate and by each configure-scanner event. While it is empty, any scanner
	 * broadcast response marks the pending profile's scanner alive.
	 */
	public String scannerConfig;	// last configuration requested

	/**
	 * The last size passed to setViewportSize. connectToHost applies it to every session it
	 * connects.
	 */
	public int viewportRows;
	public int viewportCols;

	/**
	 * onBind hands this same binder to every client, whatever the intent.
	 */
	public final LocalBinder binder = new LocalBinder();
	// binder for the service

	public final class LocalBinder extends Binder
	{
		/**
		 * Both getters return the same outer service object.
		 */
		public ZalbeVelService getService() { return ZalbeVelService.this; }
		public ZalbeVelService getOwner() { return ZalbeVelService.this; }
	}

	@Override
	public final void onCreate()
	{
		super.onCreate();

		// Set only after super.onCreate has run. The static field refers to the most recently
		// created service.
		instance = this;

        // Initialize service data
        reconnectPending = false;
		scannerType = null;
		scannerEnabled = null;
		scannerConfig = "";

		// These must exist before profileEventListener is registered below, because that listener
		// calls profileEventManager on every event.
		profileEventManager = new ProfileEventManager(this);
		printerHandler = new PrinterHandler(this);

        calibrator = null;

		disconnectRequested=false;

        // Beep requests arrive at onPlayBeep. Profile events arrive at profileEventListener.
        api.setBeepListener(this);
		api.setEventListener(profileEventListener);

		// appSettings is the shared configuration singleton. connections starts empty, and only
		// connectToHost adds to it.
		appSettings = ConfigurationManager.instance;
		connections = new ArrayList<>();
    }	// onCreate()


	@Override
	public final IBinder onBind(Intent intent)
    {
		// Binding always succeeds with the shared LocalBinder.
		return binder;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
    {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks Android to recreate the service after the process is killed. On that
		// restart the intent is redelivered as null.
		return START_STICKY;
	}

//////////////////////////////////////////

	public boolean disconnectRequested;
	// set when the disconnect request profile event has been handled

	@Override public final void onDestroy()
	{
		// Pending handler posts are dropped first, so delayed UI tasks queued by earlier
		// disconnects do not run against a service being torn down.
		LoggerService.logVerbose("ZalbeVelService", "eml: onDestroy()");

		// clear all outstanding messages
		handler.removeCallbacksAndMessages(null);

		onCloseDown();

        disconnectAll();
        // The SDK is shut down only when it was loaded. appSettings.clear comes after this because
        // isSDKLoaded is read from appSettings.
        if (appSettings.isSDKLoaded()) api.shutdown();
        appSettings.clear();

		// The Handler is bound to the calling thread's looper. DelayedExit therefore runs 313 ms
		// later, after super.onDestroy has returned.
		new Handler().postDelayed(new DelayedExit(2), 313);
		super.onDestroy();

	} // onDestroy

////////////////////////////////////////////

	public final void disconnectAll()
	{
		LoggerService.logVerbose("ZalbeVelService", "connections: disconnectAll()");

		// Records the Wi-Fi readings that getWifiSignal returns for selectors 1 and 2.
		api.logToFile("ZalbeVelService", "wifi: Wifi RSSI: " + getWifiSignal(1) + ", Signal Level: " + getWifiSignal(2));

		// Each pass removes the entry at index 0. That entry is found in the list, and both found
		// branches of disconnectHost remove it, so the loop ends.
		while (connections.size() > 0)
		{
			// Making each entry current first sends it through the current-host branch of
			// disconnectHost, which announces the host change (none left: the window closes).
			currentHost = connections.get(0);
			disconnectHost(currentHost,true);
		}
		// Needed because an entry that was not connected is removed without touching currentHost.
		// Such an entry could otherwise stay current after the list is empty.
		currentHost = null;

	} // disconnectAll

//////////////////////////////////////////////

	public final boolean disconnectHost(final HostConnection hc, final boolean bPerformHostChange)
	{
		// Returns true only when a listed, connected host was disconnected. Every other case
		// returns false.
		ZalbeVelUtil.logPrint("ZalbeVelService", "connections: disconnectHost(): %s / %b", hc, bPerformHostChange);
        // Proxy auto-reconnect is stopped on every call, even for a null host.
        stopProxyAutoReconnect();
		if (hc == null)
        {
			// With no host there is nothing to remove, but a null host change is still announced
			// when asked.
			if (bPerformHostChange) notifyHostChange(null);
			return false;
		}

		// find host connection in list
		HostConnection hc1 = null;
		// The host is found by equals, so an equal copy of a listed connection matches it.
		for (HostConnection hc2 : connections)
        {
			if (hc2.equals(hc))
            {
				hc1 = hc2;
				break;
			}
		}
		// remove host connection from connection list
		final int iSessionID = hc.sessionId;
		// The host is not listed, but any SSL or SSH proxy still open for its session id is closed
		// anyway.
		if (hc1 == null)
        {
			if (sslProxy != null) sslProxy.disconnect(iSessionID);
			if (sshProxy != null) sshProxy.disconnect(iSessionID);
			if (bPerformHostChange) notifyHostChange(null);
			return false;
		}
		else if (!hc.connected)
        {
            // A listed host that is already disconnected is only dropped from the list. The engine
            // is not called and no host change is announced.
            connections.remove(hc);
            return false;
        }
		// The host is marked disconnected and unlisted before the engine and both proxies are told
		// to close that session.
		hc.connected = false;
		connections.remove(hc);

		ZalbeVelUtil.logToZalbeVel("ZalbeVelService", "connections: disconnectHost(): %s", hc.session);
        api.disconnectHostAsync(iSessionID);
        if (sslProxy != null) sslProxy.disconnect(iSessionID);
        if (sshProxy != null) sshProxy.disconnect(iSessionID);

		// Compared by reference, so only the object actually stored as currentHost triggers
		// re-selection. Example: hosts A(1), B(2), C(3) with current C and previousHostId 2;
		// dropping C makes B current. With previousHostId 7, no entry matches and A becomes
		// current.
		if (hc == currentHost)
        {
			// previous host
			currentHost = null;
			if (!connections.isEmpty())
            {
				// A value of -1 means no previous host. Otherwise the host saved by connectToHost
				// when it switched away is preferred, and the first remaining host is the
				// fallback.
				if (previousHostId != -1)
                {
					for (HostConnection hc2 : connections)
                    {
						if (hc2.sessionId == previousHostId)
                        {
							currentHost = hc2;
							break;
						}
					}
				}
				if (currentHost == null)
                {
					currentHost = connections.get(0);
				}
			}
			// update UI
			if (bPerformHostChange)
            {
				// The host-change task runs at once. The disconnected-state update for hc follows
				// 777 ms later on the same handler.
				UiActionTask updateDisconnectedState = new UiActionTask(13, this, hc);
				TaskRunner notifyHostChanged = new TaskRunner(this, 14);
				handler.post(notifyHostChanged);
				handler.postDelayed(updateDisconnectedState, 777);
			}
		}
		return true;
	} // disconnectHost()

	public final void onCloseDown()
	{
        // Forwarded to the profile event manager. onDestroy calls this before disconnecting the
        // hosts.
        profileEventManager.onCloseDown();
	}

    /**
     * Returns false without doing anything when hc or profile is null, or when hc equals the
     * connected current host and bForce is false. With no current host, equals against null is
     * false, so currentHost.connected is never read.
     */
    public final boolean connectToHost(final HostConnection hc, boolean bForce)
	{
        if (hc == null || profile == null)
            return false;

        // reconnect to host if not connected
        if (!hc.equals(currentHost) || !currentHost.connected || bForce)
		{
			Logger2.print("ZalbeVelService", "connections: requestConnectToHost(): " + hc);
            if (currentHost != null)
            {
                // Saved so that disconnectHost can return to this host when the new one is
                // dropped.
                previousHostId = currentHost.sessionId;
            }

            // Launch connection
			boolean connected = hc.connected;
            // A host already marked connected skips the whole connect step. It is only made
            // current and listed.
            int sessionID = hc.sessionId;
            boolean successful = true;
            if (!connected)
            {
                // The session's process is loaded first when the api reports its availability
                // state as 0.
                if (api.getProcessAvailableState(sessionID) == 0)
                {
					api.loadProcess(sessionID);
                }
				// The viewport is set before connecting, so the session starts with the last size
				// from setViewportSize. The API takes columns before rows.
				api.setViewportSize(sessionID, viewportCols, viewportRows);
				// The log shows rows before columns, the reverse of the api call above.
				api.logToFile("ZalbeVelService", "connect: New ViewportSize: rows / cols: " + sessionID + ": " + viewportRows + " / " + viewportCols);

				// These defaults stand only until a proxy entry replaces them. The plain connect
				// path never reads them.
				String strProxyIP = null;
                int iProxyPort = 23;
				final int iHostID = hc.hostId;

				Logger2.print("ZalbeVelServiceBase", "connections: connectToHost(): " + hc);
                // hc.sslEnabled selects the SSL proxy path and hc.sshConfig.on the SSH tunnel path.
                if (hc.sslEnabled)
                {
                    if (sslProxy == null)
                    {
                        // The provider is created once, on the first SSL connection, with
                        // callbacks built from that first host. Later SSL hosts reuse it.
                        sslProxy = new SslProxyProvider(new SslCallbacks(this, hc));
                        sslProxy.setCertificatesFolder(ZalbeVelUtil.getSslDir());
                    }
					// Proxy required to make an SSL connection
                    boolean bErrorExit = true;
                    // The proxy of this session's previous connection is dropped, else canConnect refuses
                    // the reconnect.
                    sslProxy.disconnect(sessionID);
                    // bErrorExit stays true unless canConnect succeeds and a proxy entry carries
                    // this session id. Example: with entry {sessionId 4, port 5023} for session 4,
                    // iProxyPort becomes 5023. A port of -1 still counts as a failure.
                    boolean bCanConnect = sslProxy.canConnect(hc);
                    if (bCanConnect)
                    {
                        for (ProxyEntry proxyEntry: sslProxy.proxies)
                        {
                            if (proxyEntry.sessionId == sessionID)
                            {
                                iProxyPort = proxyEntry.port;
                                bErrorExit = false;
                                break;
                            }
                        }
                    }
                    if (bErrorExit  || iProxyPort == -1)
                    {
                        // The message tells which step failed: the proxy connect itself, or
                        // finding its port.
                        LoggerService.logError("ZalbeVelServiceBase", bCanConnect
                                ? "ssl: could not get proxy port number for an SSL connection"
                                : "ssl: could not connect proxy for an SSL connection");
                        successful = false;
						createErrorMessage(null, sessionID, false);
					}
                    else
					{
						// Scans the proxies again for the same session's entry, this time to read
						// its name as the host address.
						for (ProxyEntry proxyEntry: sslProxy.proxies)
						{
							if (proxyEntry.sessionId == sessionID)
							{
								strProxyIP = proxyEntry.name;
								break;
							}
						}
						Logger2.print("ZalbeVelServiceBase", "ssl: setHostParams(): " + strProxyIP +":"+iProxyPort);
						// The session's host parameters are set to the proxy entry's name and
						// port, and only then is the connect started.
						api.setHostParams(sessionID, iHostID, iProxyPort, strProxyIP);
					}

					if (successful)
					{
						// The engine connect is attempted only when the proxy setup succeeded.
						successful = api.connectHostAsync(sessionID, iHostID);
					}
                }
				else if (hc.sshConfig.on)
				{
					if (sshProxy == null)
					{
						// Created lazily with the first SSH host's callbacks, just as the SSL
						// provider is.
						sshProxy = new SshManager(new SshCallbacks(this, hc));
						sshProxy.setCertificatesFolder(ZalbeVelUtil.getSshDir());
					}
					// Proxy required to make an SSH connection
					boolean bErrorExit = true;
					// The proxy of this session's previous connection is dropped, else canConnect refuses
					// the reconnect.
					sshProxy.disconnect(sessionID);
					// Same search as the SSL path, over the SSH manager's proxy entries.
					boolean bCanConnect = sshProxy.canConnect(hc);
					if (bCanConnect)
					{
						for (ProxyEntry proxyEntry: sshProxy.proxies)
						{
							if (proxyEntry.sessionId == sessionID)
							{
								iProxyPort = proxyEntry.port;
								bErrorExit = false;
								break;
							}
						}
					}
					if (bErrorExit  || iProxyPort == -1)
					{
						LoggerService.logError("ZalbeVelServiceBase", bCanConnect
								? "ssh: could not get proxy port number for an SSH connection"
								: "ssh: could not connect proxy for an SSH connection");
						successful = false;
						// The SSL path reports with false as the last argument, and this SSH path
						// with true.
						createErrorMessage(null, sessionID, true);
					}
					else
					{
						for (ProxyEntry proxyEntry: sshProxy.proxies)
						{
							if (proxyEntry.sessionId == sessionID)
							{
								strProxyIP = proxyEntry.name;
								break;
							}
						}

						Logger2.print("ZalbeVelServiceBase", "ssh: setHostParams(): " + strProxyIP +":"+iProxyPort);
						api.setHostParams(sessionID, iHostID, iProxyPort, strProxyIP);
					}
					if (successful)
					{
						successful = api.connectHostAsync(sessionID, iHostID);
					}
				}
                else
                {
                    // Without SSL or SSH, the session connects with the host parameters it already
                    // has.
                    successful = api.connectHostAsync(sessionID, iHostID);
                }
                // On failure nothing below runs: hc is neither listed nor made current.
                // previousHostId has already been overwritten by this point.
                if (!successful) return false;
            }
            // The contains check keeps a reconnecting host from being listed twice.
            if (!connections.contains(hc)) connections.add(hc);
			currentHost = hc;
			hc.connected = true;

			// The beep volume follows the session page's common emulation setting, when that page
			// exists.
			ProcessSession pp = profile.getPage(sessionID);
			if (pp != null)
			{
                beepPlayer.setVolume(pp.process.emulation.common.beepVolume);
			}
			return true;
		}
		// Reached only when hc is already the connected current host and bForce is false.
		return false;
	} // connectToHost

//////////////////////////////////////////////////////////
    // turns scanner on/off
	public final void setScanningEnabled(boolean enabled)
    {
        {
            // Looks up both the SDK client and the named scanner. Either may be null.
            BarScanner scanner =(BarScanner) clientRegistry.getClient("SDK");
            BaseScanner bs = scannerManager.getScanner("Zebra");
			// Enabling turns on all managed scanners, enables scanning on the named scanner only
			// while it is connected, and switches SDK beeping off.
			if (enabled)
            {
				scannerManager.enableScanners();
				if (bs != null && bs.isConnected())
                {
					bs.enableScan();
				}

				if (scanner != null)
                {
                    scanner.setBeeping(false);
                }
			}
			else
            {
				scannerManager.disableScanners();
				if (bs != null && bs.isConnected())
                {
					bs.disableScan();
				}
				if (scanner != null)
                {
                    scanner.startScan();
                }
			}
		}
	}

///////////// Events //////////////////
	// Events from emulator or broadcast receiver
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void eventScannerType(UIEventScannerType scannerType)
	{
		// Runs on the posting thread, so the field is set before the poster continues.
		this.scannerType = scannerType;
	}
////////////////////////////////////////

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBroadcastResult(UIEventBCResponse scanResult)
	{
		// Scanner responses are handled first and calibrate responses are ignored. Printer
		// responses are checked for 999 only, and any other type is logged as unknown.
		if (scanResult.isScannerResponse())
        {
            LoggerService.logVerbose("ZalbeVelService", "scanners: treatScannerResponse() #1: " + scanResult.getResponse());
            // pendingProfileEvent is read once, so every check in this call works on the same
            // event even if the field changes.
            UIEventProfileLoaded localPPLE = pendingProfileEvent;
            if (localPPLE != null && TextUtils.isEmpty(scannerConfig))
            {
                LoggerService.logVerbose("ZalbeVelService", "scanners: treatScannerResponse() #2");
                localPPLE.markScannerAlive();
            }
            switch (scanResult.getResponse())
            {
                // A barcode is dispatched only while input is not blocked and at least one host is
                // connected. Otherwise it is only logged.
                case 5:	// scanner data
                    Logger2.print("ZalbeVelService", String.format(Locale.getDefault(), "scanners: BroadcastParams.RESPONSE_SCANNER_DATA: %b/:: %d host(s), data: %s", appSettings.isInputBlocked(), getConnectedCount(), scanResult.getData()));
                    if (!appSettings.isInputBlocked() && getConnectedCount() > 0)
                        dispatchBarcode(scanResult.getType(), scanResult.getData());

                    return;
                // A configuration error fails the pending profile load with result 2, carrying the
                // receiver's message when one is present.
                case 3:	// scanner configuration error
                    Logger2.print("ZalbeVelService", "scanners: BroadcastParams.RESPONSE_SCANNER_CONFIG_ERROR");
                    if (localPPLE != null)
                    {
                        localPPLE.setResult(2);
                        if (scanResult.hasErrorMessage())
                            localPPLE.setErrorMsg(scanResult.getErrorMessage());
                    }
                    return;
                // Codes 7 and 4 are handled the same way. Each needs a profile, an available SDK
                // scanner and a pending event before the scanner is marked alive.
                case 7:	// scanner connected
                    if (profile == null) return;
                    Logger2.print("ZalbeVelService", "scanners: BroadcastParams.RESPONSE_SCANNER_CONNECTED: " + profile.isSDKScannerAvailable());
                    if (!profile.isSDKScannerAvailable() || localPPLE == null) return;
                    localPPLE.markScannerAlive();
                    return;
                case 4:	// scanner configured
                    if (profile == null) return;
                    Logger2.print("ZalbeVelService", "scanners: BroadcastParams.RESPONSE_SCANNER_CONFIGURED: " + profile.isSDKScannerAvailable());
                    if (!profile.isSDKScannerAvailable() || localPPLE == null) return;
                    localPPLE.markScannerAlive();
                    return;
            }
            // Reached only for scanner response codes the switch does not list.
            LoggerService.logVerbose("ZalbeVelService", "scanners: treatScannerResponse() #3");
        }
        else if (!scanResult.isCalibrateResponse())
        {
            if (scanResult.isPrinterResponse())
            {
                UIEventProfileLoaded mLastProfilePendingEvent = pendingProfileEvent;
                if (scanResult.getResponse() == 999)
                {
                    // Unable to connect to the printer.  Fails the profile load
                    if (mLastProfilePendingEvent != null)
                    {
                        // Result 2 is the same failure result the scanner configuration error
                        // uses.
                        mLastProfilePendingEvent.setResult(2);
                        if (scanResult.hasErrorMessage())
                            mLastProfilePendingEvent.setErrorMsg(scanResult.getErrorMessage());
                    }
                }
            }
            else
            {
                api.logInfo("ZalbeVelService", "Unknown receiver response type: " + scanResult.getResponseType());
            }
        }

    }

	/**
	 * scannerType is always cleared and the scanner manager released when present. The pairing
	 * broadcast is sent only when profileChange is 1.
	 */
	public final void releaseScanner(int profileChange)
	{
		scannerType = null;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (profileChange == 1)
        {
            intent.setAction("com.zalbevel.bt_pairing.action.COMMAND");

            // Asks the pairing component for action 3 on scanner devices, with replies sent to the
            // emulator's response action.
            intent.putExtra("action", 3);
            intent.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE");
            intent.putExtra("deviceType", "scanners");
            sendBroadcast(intent);
        }
        if (scannerManager != null) scannerManager.release();
	}

    /**
     * Fills only the flags and extras of the caller's intent, and leaves the action to the caller.
     * profile must not be null.
     */
    public final void putPairingExtras(Intent intent)
    {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("action", 1);
        intent.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE");

        // A HID scanner gets the HID discovery, filter and unpair settings, and never shows the
        // unpair barcode. Other scanners get the full Bluetooth scanner settings, including PIN,
        // timeout, barcode type and terminators.
        if (profile.isHIDScannerAvailable())
        {
            intent.putExtra("hid", true);
            intent.putExtra("discoveryOn", profile.isHIDDiscoveryOn());
            intent.putExtra("filter", profile.getHIDBTFilter());
            intent.putExtra("deviceMajor", profile.isHIDDeviceMajor());
            intent.putExtra("unpair", profile.isHIDSPPUnpairAll());
            intent.putExtra("showUnpair", false);
        }
        else
        {
            intent.putExtra("hid", false);
            intent.putExtra("filter", profile.getScannerBTFilter());
            intent.putExtra("pin", profile.getScannerBTPIN());
            intent.putExtra("deviceType", "scanners");
            intent.putExtra("timeout", profile.getScannerBTTimeout());
            intent.putExtra("portAliveTime", 0);

            intent.putExtra("deviceMajor", profile.isScannerDeviceMajor());
            intent.putExtra("discoveryOn", profile.isScannerDiscoveryOn());
            intent.putExtra("barcodeType", profile.getScannerBarcodeType());
            intent.putExtra("scannerType", profile.getScannerScannerType());
            intent.putExtra("terminators", profile.getTerminators());
            intent.putExtra("tWait", profile.getTerminatorWait());
            intent.putExtra("unpair", profile.isScannerSPPUnpairAll());
            intent.putExtra("showUnpair", profile.isShowUnpairBarcode());
        }
    } // putPairingExtras()

    public boolean reconnectPending;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventResponseClass(UIEventResponseClass uierc)
	{
		ResponseClass response = uierc.getResponse();
		// Responses for other device types are ignored here.
		if (!response.deviceType.equals("scanners"))
		{
			return; 	// not a scanner request
		}

		Logger2.print("ZalbeVelService", "scanners: eventResponseClass(): " + response.deviceType);

		Logger2.debug("ZalbeVelService", "scanners: got Scanner response: " + response.status + ":"+response.subType+":"+response.boolean1);
		switch (response.status)
		{
			// Status 1006 first posts a disconnected Bluetooth status, then falls into 1003 to
			// post the sticky no-device event.
			case 1006:
				// Disconnected, updates Bluetooth status screen
				UIEventBluetoothStatus disconnectedStatus = new UIEventBluetoothStatus(false);
				disconnectedStatus.setDeviceTypeToScanner();
				EventBus.getDefault().post(disconnectedStatus);
				// fall through
			case 1003:
				Logger2.print("ZalbeVelService", "scanners: NO_DEVICE_SELECTED: " + response.deviceType);
				UIEventDeviceConnected event = new UIEventDeviceConnected(response.deviceType, false);
				event.setSubType(response.subType);
				event.setNoDeviceSelected(Boolean.TRUE);
				// Sticky events are kept by EventBus, so a subscriber that registers later still
				// receives the latest one.
				EventBus.getDefault().postSticky(event);
				break;
			case 1009:
				// data1 must not be null here, because its length is logged. The data is posted as
				// a sticky event together with a connected Bluetooth status.
				Logger2.print("ZalbeVelService", "scanners: SCANNER_DATA: " + response.data1.length() +": " + response.data1+ "   //: type: " + response.int1);
				// Connected again, updates Bluetooth status screen
				UIEventBluetoothStatus bstatus = new UIEventBluetoothStatus(true);
				bstatus.setDeviceTypeToScanner();
				EventBus.getDefault().post(bstatus);
				EventBus.getDefault().postSticky(new UIEventScannerData(response.data1, response.int1));
				break;
			case 1007:
				Logger2.print("ZalbeVelService", "scanners: CONFIGURATION_STATUS: " + response.deviceType + ": " + response.boolean1);
				// A configuration status always posts a not-connected event marked as a
				// configuration error, whatever boolean1 holds.
				event = new UIEventDeviceConnected(response.deviceType, false);
				event.setSubType(response.subType);
				event.markConfigurationError();
				EventBus.getDefault().postSticky(event);
				break;
			case 1000:
				Logger2.print("ZalbeVelService", "scanners: CONNECTION_STATUS: " + response.deviceType + ": " + response.boolean1);
				// For a connection status, boolean1 gives the connected flag of both events
				// posted.
				event = new UIEventDeviceConnected(response.deviceType, response.boolean1);
				event.setSubType(response.subType);
				EventBus.getDefault().postSticky(event);

				// Logs connection status
				UIEventBluetoothStatus bluetoothStatus = new UIEventBluetoothStatus(response.boolean1);
				bluetoothStatus.setDeviceTypeToScanner();
				EventBus.getDefault().post(bluetoothStatus);
				return;

			default:
				// Other status codes are ignored.
				return;
		}
	} // eventResponseClass()

////////////////////////////////////////////////////////////

	public final void sendKey(KeyConverter.KeyConversion keyConversion, boolean isNonPrintable)
    {
        LoggerService.logVerbose("ZalbeVelService", "charmap: sendKey(): " + isNonPrintable + ": " + keyConversion);

        api.logToFile("ZalbeVelService", "wifi: Wifi RSSI: " + getWifiSignal(1) + ", Signal Level: " + getWifiSignal(2));

        // Check if the application user input is blocked
        if (appSettings.isInputBlocked())
        {
            // While input is blocked the key is dropped, including its modifiers.
            LoggerService.logVerbose("ZalbeVelService", "charmap: sendKey(): user input blocked");
            return;
        }
        // Each modifier group found in the bits sends its own key-down before the key itself, so
        // the engine receives the modifier first.
        if ((keyConversion.modifiers & 0x32) != 0) {
            api.sendNonCharKeyDown(8738);
        }
        if ((keyConversion.modifiers & 0x7000) != 0)
        {
            api.sendNonCharKeyDown(8737);
        }
        // An explicit asChar wins. When it is null the printable flag decides. Example: asChar
        // null with isNonPrintable false sends sendCharKeyDown(keyCode), while asChar FALSE always
        // sends a non-character key.
        Boolean bCharRequested = keyConversion.asChar;
        // without an explicit setting, only unshifted keys are sent as characters
        boolean bCharAscii = (bCharRequested == null) ? !isNonPrintable : bCharRequested;

		if (bCharAscii) api.sendCharKeyDown(keyConversion.keyCode);
		else api.sendNonCharKeyDown(keyConversion.keyCode);
    } // sendKey()

	/**
	 * The size is always stored for later connects. It is pushed to the engine at once only when
	 * bInProfile is true and a current host exists.
	 */
	public final void setViewportSize(int rows, int cols, boolean bInProfile)
	{
		viewportRows = rows;
		viewportCols = cols;
		if (bInProfile)
        {
			HostConnection hc = currentHost;
			if (hc != null)
            {
				api.setViewportSize(hc.sessionId, viewportCols, viewportRows);
			}
        }
	} // setViewportSize()


	@Subscribe(threadMode = ThreadMode.POSTING)
	public void eventCreateErrorMessage(UIEventCreateErrorMessage messageEvent)
	{
		Logger2.print("ZalbeVelService", "eml: sendAPIErrorMessage: #2");
		// The error carried by the event joins the same queue the profile listener uses.
		enqueueErrorMessage(messageEvent.getError());
	}


	/**
	 * Beeps asked for by the engine play through the beep player, with the volume it gives.
	 */
	@Override
	public final void onPlayBeep(String name, int loop, int volume)
	{
		// beepPlayer is copied to a local, so the null check and the later use refer to the same
		// player. The volume is applied at once, and playback is posted to the handler.
		final BeepPlayer player = beepPlayer;
		if (player == null || name == null) return;
		player.setVolume(volume);
		handler.post(new TaskRunnable(player, name, loop, TaskRunnable.TASK_TYPE_BEEPS));
	}

	/**
	 * Built as a field initializer, so it already exists when onCreate registers it with the api.
	 */
	public final ZalbeVelApi.ProfileEventListener profileEventListener = new ZalbeVelApi.ProfileEventListener()
	{
		/**
		 * Callback for profile-level events from the API (create/delete, switch, scanner, etc.).
		 * Events not handled by the profile event manager are treated here.
		 */
		@Override
		public final void onProfileEvent (int sessionId, int process, int result, int extra, String strParam1, String strParam2)
		{
			int iProcessID = sessionId;
			int iProfileEvent = process;
			String strObj1 = strParam1;
			String strObj2 = strParam2;

			int iParam1 = result;
			int iParam2 = extra;

			// Events the manager handles are not processed further here. Only a handled event 15
			// sets disconnectRequested.
			if (profileEventManager.onProfileEvent(iProcessID, iProfileEvent, iParam1, iParam2, strObj1, strObj2))
			{
				api.logToFile("ZalbeVelService", "events: onProfileEvent(): End (" + iProcessID + ", " + iProfileEvent + ")");
				if (iProfileEvent == 15)		// disconnect request
					disconnectRequested = true;
			}

			else if (iProfileEvent == 4 || iProfileEvent == 6)
			{
				// Events 4 and 6 that the manager leaves unhandled are reported with a settings
				// string, in an error message that offers to switch host or close.
				api.logInfo("ZalbeVelService", "events: onProfileEvent(): Process failed: process/result: "+iProcessID+"/"+iProfileEvent);
				String strErrorMessage = appSettings.getString2(137);
				APIErrorMessage errorMessage = new APIErrorMessage(iProcessID, 2, 2, 0, strErrorMessage, 0);
				errorMessage.enableSwitchHostOrClose();
				enqueueErrorMessage(errorMessage);
			}

			else switch (iProfileEvent)
			{
				case 145:	// scanner soft trigger
                    Logger2.print("ZalbeVelService", "events: scanners: onProfileEvent(): SCANNER_SOFT_TRIGGER");
					// A soft trigger switches beeping on for the SDK scanner, when one is
					// registered.
					BarScanner bs = (BarScanner) clientRegistry.getClient("SDK");
                    if (bs != null) bs.setBeeping(true);
					break;

				case 10:	// configure scanner
                    // A configure request clears both the last configuration and the enabled state
                    // before the type is read.
                    scannerConfig = ""; // reset last scanner configuration
                    scannerEnabled = null;
                    UIEventProfileLoaded localPPLE = pendingProfileEvent;
                    ZalbeVelUtil.logToZalbeVel("ZalbeVelService", "events: onProfileEvent(): (old) scanners: Configure scanner: %d / %d / %s / %s", iParam1, iParam2, strObj1, strObj2);

                    // iParam1 selects the scanner type: 1 marks the SDK scanner available, and 2
                    // turns Bluetooth SPP on. Both hand strObj2 to the pending profile event as
                    // the scanner package. Type 0 does nothing.
                    switch (iParam1)
                    {
						case 0: return;
						case 1: profile.setSDKScannerAvailable(true); if (localPPLE == null) return; localPPLE.setScannerPkg(strObj2); return;
                        case 2: profile.setBluetoothSPPOn(true); if (localPPLE == null) return; localPPLE.setScannerPkg(strObj2); return;
                        default:
                            api.logInfo("ZalbeVelService", "events: scanners: onProfileEvent(): Unknown scanner type: " + iParam1);
                    }
					return;
				case 11:	// enable scanner
					api.logToFile("ZalbeVelService", "events: onProfileEvent(): (old) scanners: Enable scanner: "+iProcessID);
                    // The flag changes only when iParam2 is not -313 and the flag already holds a
                    // value. Scanning is enabled either way.
                    if (iParam2 != -313 && scannerEnabled != null)
                    {
                        scannerEnabled = true;
                    }

                    setScanningEnabled(true);
                    break;

                case 12:	// disable scanner
					api.logToFile("ZalbeVelService", "events: onProfileEvent(): (old) scanners: Disable scanner: " + iProcessID);
                    // Same rule as enabling. Scanning is disabled either way.
                    if (iParam2 != -313 && scannerEnabled != null)
                    {
                        scannerEnabled = false;
                    }

                    setScanningEnabled(false);
                    break;

                case 13:	// toggle scanner
                    api.logToFile("ZalbeVelService", "events: scanners: onProfileEvent(): Toggle scanner: " + iProcessID+"  /  "+iParam1);
                    // The toggle is sent as a broadcast to the scanner component, with enable true
                    // only when iParam1 is 1.
                    boolean bEnable = iParam1 == 1;
                    Intent intent = new Intent("com.zalbevel.barscanner.action.COMMAND");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("action", 6);
                    intent.putExtra("data", bEnable);
                    intent.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE");
                    sendBroadcast(intent);
					break;

				case 14:	// release scanner
					api.logToFile("ZalbeVelService", "events: scanners: onProfileEvent(): Release scanner: "+iParam1+" / "+iParam2+" / "+strObj1+" / "+strObj2);
					// iParam1 is passed on as the profileChange value that decides whether the
					// pairing broadcast is sent.
					int profileChange = iParam1;
					releaseScanner(profileChange);
					break;
				default:
					// Event codes the manager did not handle and that no case above matches are
					// only logged, as errors.
					api.logError("ZalbeVelService", "events: Unknown onProfileEvent(): "+iProcessID+ " - "+iProfileEvent);
			}
		} //onProfileEvent
	};	// profileEventListener();
}
