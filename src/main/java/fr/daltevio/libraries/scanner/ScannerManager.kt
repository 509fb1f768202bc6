package fr.daltevio.libraries.scanner

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothServerSocket
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import androidx.annotation.Keep
import scanner.ConfigurationCallback
import scanner.ConnectionCallback
import devices.BluetoothUtils
import devices.Manufacturers
import java.util.Locale

/**
 * Handles the following scanners
 *  - Intent Scanner
 *  - Drametix Intent Scanner
 *  - Zebra
 *  - Honeywell
 *  - Simple Bluetooth SPP
 *  - ProGlove
 *
 * [onEnableActivateZebra] true to enable and disable the Zebra scanner together with the others, false will ignore it
 * [onScannerListener] receives data, connection events and errors
 * [connect] takes a [ConnectionCallback] that receives the connection event and errors
 */
class ScannerManager(private val service : ScannerManagerService) : ScannerManagerBase(service.packageName){
	
	private val bluetoothAdapter: BluetoothAdapter? =
		(service.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
	private var connectionListener: ConnectionCallback? = null
	/**
	 * Every callback to onScannerListener and connectionListener is posted through this handler.
	 */
	private val handler = Handler(Looper.getMainLooper())
	
	/**
	 * variables for using the SPP service
	 */
	private var socketForegroundService: SocketForegroundService2? = null
	/**
	 * Held from connect until the sequence ends in connectMoreScanners or fails in
	 * ScannerConfigCallback.onError.
	 */
	private var pairingActivity: Activity? = null
	
	/**
	 * Map of scanner tag to scanner
	 *
	 * @see BaseScanner
	 */
	private val scannerList = HashMap<String, BaseScanner>()
	
	/**
	 * @property [onEnableActivateZebra] for Zebra only - true to enable and disable the Zebra scanner
	 * together with the others, false leaves it alone
	 */
	var onEnableActivateZebra = false
	
	/**
	 * The scanner listener
	 */
	var onScannerListener: ScannerListener? = null
	
	
	private val onInternalScannerListener = object : ScannerListener {
		override fun onScannerData(tag: String, data: String, len: Int, symbology: Int) {
			Log.i("ScannerManager", String.format(Locale.getDefault(), "scanners: onScannerData(): %s: %s (len -> %d) (symbology -> %d)", tag, data, len, symbology ) )
			if(onScannerListener == null) {
				Log.e("ScannerManager", "scanners: NO SCANNER LISTENER")
			}
			// Delivered on the main thread. onScannerListener is read when the post runs, so
			// events still pending after release() are dropped.
			handler.post {
				onScannerListener?.onScannerData(tag, data, len, symbology)
			}
		}
		
		override fun onScannerConnected(tag: String, name: String?, address: String?) {
			Log.i("ScannerManager", "scanners: $tag: onConnected()")
			// While connectionListener is set, a connect sequence is running. Connection events
			// are then not forwarded to onScannerListener; an intent scanner reporting connected
			// advances the sequence instead.
			val l = connectionListener
			if(l == null) {
				handler.post {
					ScannerEventRelay.postScannerConnected(this@ScannerManager, tag, name, address)
				}
			} else if(tag == TAG_INTENT || tag == TAG_INTENT_DRAMETIX) {
				connectMoreScanners()
			}
		}
		
		override fun onScannerDisconnected(tag: String, name: String?, address: String?) {
			Log.i("ScannerManager", "scanners: onDisconnected()")
			if(onScannerListener == null) {
				Log.e("ScannerManager", "scanners: NO SCANNER LISTENER")
			}
			handler.post {
				ScannerEventRelay.postScannerDisconnected(this@ScannerManager, tag, name, address)
			}
		}
		
		override fun onScannerError(tag: String, code: Int, msg: String) {
			Log.w("ScannerManager", "scanners: onError(): $code: $msg")
			if(onScannerListener == null) {
				Log.e("ScannerManager", "scanners: NO SCANNER LISTENER")
			}
			handler.post {
				ScannerEventRelay.postScannerError(this@ScannerManager, tag, code, msg)
			}
		}
	}
	
	
	
	/**
	 * Connection:
	 * - - [onEnableActivateZebra]  true to activate, false will ignore it
	 *
	 * @param listener {@link ConnectionCallback} receive connection and error feedback from [ScannerManager]
	 * @return false if there is no config or nothing had to be done, true otherwise
	 */
	fun connect(listener: ConnectionCallback): Boolean {
		val mc = mainConfig
		val initialized = mc != null
		Log.i("ScannerManager", "scanners: #1: connect(): $initialized")
		
		if(!initialized) {
			return false
		}
		
		createScannerList()
		connectionListener = listener
		var toBeConnected = false
		var alreadyConnected = false
		var bluetoothRequired = false
		
		//pre check
		for(scannerName in scannerList.values) {
			// The lookup by scannerType only finds the entry when a scanner's scannerType equals
			// the tag it is stored under in scannerList.
			val scanner = scannerList[scannerName.scannerType]

			if(scanner != null && scanner.isConnected) {
				Log.i("ScannerManager", "scanners: connect(): already connected: ${scannerName.scannerType}")
				alreadyConnected = true
			} else {
				Log.i("ScannerManager", "scanners: connect(): TO BE connected: ${scannerName.scannerType}")
				toBeConnected = true
			}
			
			//if there is at least one scans by using bluetooth adapter, just enable it
			if (scannerList[scannerName.scannerType]?.isBluetoothMandatory() == true) {
				bluetoothRequired = true
			}
		}
		
		if(bluetoothRequired) {
			//Should enable the Bluetooth if possible, else we can't connect anything
			if (bluetoothAdapter == null) {
				// True is returned because the error was already sent; connectionListener is
				// cleared so later callbacks do not reach this caller.
				listener.onError(TAG_MANAGER, -1100, "Missing BT Adapter")
				connectionListener = null
				
				//the error was already sent to the listener
				return true
			} else if (!bluetoothAdapter.isEnabled){
				
				// Once the adapter reports STATE_ON, connect runs again with the same listener.
				// Meanwhile true is returned because the result arrives through the listener.
				if(mainConfig!!.enableBluetooth) {
					enableBluetooth(object : BluetoothEnabledListener{
						override fun onEnabled(activated: Boolean) {
							if(activated) {
								connect(listener)
							} else {
								listener.onError(TAG_MANAGER, -1101, "BT Adapter is disabled")
								connectionListener = null
							}
						}
					})
				} else {
					listener.onError(TAG_MANAGER, -1101, "BT Adapter is disabled")
					connectionListener = null
				}
				return true
			}
		}
		
		if(mainConfig!!.unpairAll) {
			val scanner = scannerList[TAG_CLASSIC_SPP]
			// Only getClassicSPPScanner stores under TAG_CLASSIC_SPP, so the cast holds. Unpairing
			// runs on every connect while unpairAll is set.
			val filter = if(scanner != null) { (scanner as SppScanner).config.filter } else { null }
			unpairAllDevices(filter)
		}
		
		//id there is something not connected, do it otherwise let the contex sent us an immediate callback
		if(toBeConnected) {
			// Zebra, when present and not connected, is configured before any other scanner. Only
			// one scanner is configured per call; the rest follow one by one through
			// ScannerConfigCallback.onConfigured and connectMoreScanners.
			var sc = scannerList[TAG_ZEBRA] //zebra is a particular case, so wait for zebra first
			if(sc == null || sc.isConnected) {
				for(scannerName in scannerList.values) {
					val item = scannerList[scannerName.scannerType]
					//connectScanner will tell if needs to configure any device
					if(item != null && !item.isConnected && connectScanner(scannerName, scannerName.scannerType)) {
						Log.i("ScannerManager", "scanners: connect.connectScanner(): ${scannerName.scannerType}")
						return true
					}
				}
			} else {
				
				//connectScanner will tell if needs to configure any device
				if(connectScanner(sc, sc.scannerType)) {
					Log.i("ScannerManager", "scanners: connect(): connecting: ${sc.scannerType}")
					return true
				}
			}
		}
		
		//if not required any reconnection BUT it was already connected, let the caller know that has everything ok
		if(alreadyConnected) {
			connectionListener = null
			handler.post {
				notifyConnected(listener)
			}
			return true
		}
		// Reached when scannerList is empty and there was no Bluetooth failure.
		return false
	}
	
	/**
	 * Same as [connect], with the activity used for pairing
	 *
	 * @param activity  activity from which comes the pairing request
	 * @param listener  {@link ConnectionCallback} receive connection and error feedback from [ScannerManager]
	 * @return false if there is no config or nothing had to be done, true otherwise
	 */
	fun connect(activity: Activity, listener: ConnectionCallback): Boolean {
		pairingActivity = activity
		return connect(listener)
	}
	
	/**
	 * Configure the scanner if it is not connected yet
	 *
	 * @return true if the configuration was started
	 */
	private fun connectScanner(base: BaseScanner, tag: String): Boolean {
		val already = base.isConnected
		
		if (!already) {
			base.configure(pairingActivity, ScannerConfigCallback(tag) )
			return true
		}
		
		return false
	}
	
	/**
	 * Zebra and Honeywell scanners: creates the item if needed, or releases it when not activated
	 *
	 * @param tag  the item scannerName tag
	 * @param activateConfig  true to configure the item, false to deactivate it
	 * @return the scanner item, null otherwise
	 */
	private fun getScannerItem(tag: String, activateConfig: Boolean): BaseScanner?{
		val currentScanner = scannerList[tag]
		
		if (currentScanner == null) {
			
			// When the entry is new it is returned but not stored here; createScannerList puts it
			// into scannerList.
			if(!activateConfig) return null
			
			var created: BaseScanner? = null
			if (tag == TAG_ZEBRA) {
				// Exact, case-sensitive comparison with Build.MANUFACTURER.
				if (Build.MANUFACTURER == "Zebra Technologies") {
					// zebraConfig is non-null here because this branch runs only when
					// config.zebraConfig?.on == true.
					created = ScannerZebra(service, mainConfig!!.zebraConfig!!, onInternalScannerListener)
				}
			} else if (tag == TAG_HONEYWELL && Manufacturers.isHoneywell()) {
				created = HoneywellScanner(service, mainConfig!!.honeywellConfig!!, onInternalScannerListener)
			}
			return created
		}
		
		//At this point [scanner] != null
		if(activateConfig) {
			return currentScanner
		}
		
		// Not activated any more: the existing scanner is removed and released.
		val item = scannerList.remove(tag)
		item?.release()
		return null
	}
	
	private fun createScannerList() {
		//return if not initialized
		val config = mainConfig ?: return
		
		//create every scanner
		for(tag in ALL_TAGS){

			//Create the scanner or take the existing one, null if not enabled
			val item: BaseScanner? = when (tag) {
				TAG_ZEBRA -> {
					getScannerItem(tag, config.zebraConfig?.on == true)
				}
				TAG_HONEYWELL -> {
					getScannerItem(tag, config.honeywellConfig?.on == true)
				}
				TAG_INTENT -> {
					getIntentScanner()

				}
				TAG_INTENT_DRAMETIX -> {
					getIntentDrametix()
				}
				TAG_PRO_GLOVE -> {
					getProGloveScanner()
				}
				TAG_CLASSIC_SPP -> {
					getClassicSPPScanner()
				}
				
				else -> {
					null
				}
			}
			
			// If not create at this point DELETE IT
			if(item == null) {
				scannerList.remove(tag)
			} else {
				scannerList[tag] = item
			}
		}
	}
	
	/**
	 * Configures the next scanner that is not connected; once all are, fires the connected event once
	 */
	private fun connectMoreScanners() {
		var scanner: BaseScanner
		var rfScanner: String
		
		// HashMap iteration order decides which unconnected scanner is configured next, not the
		// order of ALL_TAGS.
		for(sc_ in scannerList) {
			scanner = sc_.value
			rfScanner = sc_.key
			
			if(!scanner.isConnected) {
				Log.i("ScannerManager", "scanners: connectMoreScanners(): $rfScanner")
				scanner.configure(pairingActivity, ScannerConfigCallback(rfScanner))
				return
			}
		}
		
		Log.i("ScannerManager", "scanners: connectMoreScanners(): done")
		pairingActivity = null
		// connectionListener is read and cleared inside the posted block, so onConnected reaches
		// the caller once per sequence.
		handler.post {
			fireConnected(this)
		}
	}
	
	/**
	 * SPP Scanner ------------------------------------------------------------------------
	 *
	 * @return the SppScanner instance, null otherwise
	 */
	private fun getClassicSPPScanner(): SppScanner? {
		// The manager is passed to SppScanner only when the foreground service mode is on;
		// otherwise null is passed.
		val connects = if(mainConfig?.sppModeConfig?.foregroundServiceOn == true) this else null
		
		var scanner = scannerList[TAG_CLASSIC_SPP]
		if (scanner == null) {
			
			if (mainConfig!!.sppModeConfig?.on == true) {
				scanner = SppScanner(service, mainConfig!!.sppModeConfig!!, connects, onInternalScannerListener)
			}
		} else {
			
			// Unlike the other scanners, an existing SPP scanner is released and rebuilt on every
			// createScannerList call, so each connect finds it not connected and configures it
			// again.
			scanner = scannerList.remove(TAG_CLASSIC_SPP) //remove if `on` or not
			scanner?.release()
			
			scanner = if (mainConfig!!.sppModeConfig?.on == true) {
				SppScanner(service, mainConfig!!.sppModeConfig!!, connects, onInternalScannerListener)
			} else {
				null
			}
				
		}
		
		return scanner as SppScanner?
	}
	
	/**
	 * unpairs spp already paired with given filter
	 *
	 * @param filter     Filter string passed via mainConfig
	 */
	private fun unpairAllDevices(filter: String?) {
		
		if(bluetoothAdapter == null){
			return
		}
		
		val devices = bluetoothAdapter.bondedDevices
		for (device in devices) {
			if (SppScanner.isScanner(device, filter)) {
				Log.i("ScannerManager", "scanners:spp: unpairAllDevices(): $device (${device.name})")
				BluetoothUtils.removeBond(device)
			}
		}
	}
	
	/**
	 * Pro Glove - Bluetooth scanners
	 *
	 * @return the ProGloveScanner instance, null otherwise
	 */
	private fun getProGloveScanner() : ProGloveScanner? {
		var scanner = scannerList[TAG_PRO_GLOVE]
		// Without an adapter the current entry is returned unchanged, even if the config has
		// turned ProGlove off.
		if (bluetoothAdapter == null) {
			return scanner as ProGloveScanner?
		}
		
		if (scanner == null) {
			
			if (mainConfig!!.proGloveConfig?.on == true) {
				scanner = ProGloveScanner(service, bluetoothAdapter, mainConfig!!.proGloveConfig!!, onInternalScannerListener)
				scannerList[TAG_PRO_GLOVE] = scanner
			}
			
		} else {
			
			if (mainConfig!!.proGloveConfig?.on != true) {
				val item = scannerList.remove(TAG_PRO_GLOVE)
				item?.release()
				scanner = null
			}
		}
		
		return scanner as ProGloveScanner?
	}
	
	/**
	 * Intent Scanner
	 *
	 * @return the IntentScanner instance, null otherwise
	 */
	private fun getIntentScanner(): IntentScanner2? {
		
		var scanner = scannerList[TAG_INTENT]
		if (scanner == null) {
			
			if (mainConfig!!.intentConfig?.on == true) {
				scanner = IntentScanner2(service, mainConfig!!.intentConfig!!, onInternalScannerListener)
				scannerList[TAG_INTENT] = scanner
			}
		} else {
			if (mainConfig!!.intentConfig?.on != true) {
				val item = scannerList.remove(TAG_INTENT)
				item?.release()
				scanner = null
			}
		}
		
		return scanner as IntentScanner2?
	}
	
	/**
	 * Drametix Intent Scanner - only on Drametix devices
	 *
	 * @return the IntentScanner instance, null otherwise
	 */
	private fun getIntentDrametix(): DrametixIntentScanner? {
		if(Build.MANUFACTURER == "Drametix_Electronics") {
			var scanner = scannerList[TAG_INTENT_DRAMETIX]
			if (scanner == null) {
				
				if (mainConfig!!.intentDrametixConfig?.on == true) {
					scanner = DrametixIntentScanner(service, mainConfig!!.intentDrametixConfig!!, onInternalScannerListener)
					scannerList[TAG_INTENT_DRAMETIX] = scanner
				}
			} else {
				
				if (mainConfig!!.intentDrametixConfig?.on != true) {
					val item = scannerList.remove(TAG_INTENT_DRAMETIX)
					item?.release()
					scanner = null
				}
			}
			
			return scanner as DrametixIntentScanner?
		}
		
		return null
	}
	
	/**
	 * BLUETOOTH
	 */
	fun enableBluetooth(listener: BluetoothEnabledListener) {
		var completed = true
		if (bluetoothAdapter == null) {
			// A null adapter is reported to the running connect listener, if any, and the caller
			// then gets onEnabled(false).
			connectionListener?.onError(TAG_MANAGER, -1100, "permission error") //to the user, error..
			completed = false
			
		} else if(!bluetoothAdapter.isEnabled) {
			// The receiver is registered before enable() so the state change cannot be missed.
			val receiver = BluetoothStateReceiver(listener)
			service.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
			if(!bluetoothAdapter.enable()) {
				service.unregisterReceiver(receiver)
				listener.onEnabled(false)
			}
			return
		}
		
		// Also reached when the adapter is already on, giving onEnabled(true) right away.
		listener.onEnabled(completed)
	}
	
	inner class ScannerConfigCallback(private val tag: String) : ConfigurationCallback {
		override fun onConfigured(warnings: Boolean) {
			if(warnings) {
				Log.w("ScannerManager", "scanners: configured successfully but with warnings: $tag")
			} else {
				Log.i("ScannerManager", "scanners: configured successfully: $tag")
			}
			
			connectMoreScanners()
		}
		
		override fun onError(errorCode: Int, msg: String) {
			Log.e("ScannerManager", "scanners:errors: $tag config error: $errorCode: $msg")
			pairingActivity = null
			
			// The listener is cleared before it is called, so a failed sequence reports one error
			// and later configuration callbacks find no listener to notify.
			handler.post {
				val l = connectionListener
				connectionListener = null
				l?.onError(tag, errorCode, msg)
			}
		}
	}
	
	inner class BluetoothStateReceiver(private val listener: BluetoothEnabledListener) : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			if (intent == null || intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) {
				return
			}
			
			// A missing extra gives -1, which is reported as not enabled.
			val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
			//wait for the adapter to reach its final state
			if (state == BluetoothAdapter.STATE_TURNING_ON || state == BluetoothAdapter.STATE_TURNING_OFF) {
				return
			}
			listener.onEnabled(state == BluetoothAdapter.STATE_ON)
			
			//only once, of course
			context?.unregisterReceiver(this)
		}
	}
	
	
	fun enableScanners(){
		if(mainConfig == null) {
			return
		}
		
		for(sc in scannerList) {
			
			// Zebra is only touched when onEnableActivateZebra is set.
			if(sc.key == TAG_ZEBRA && !onEnableActivateZebra) {
				continue
			}
			
			Log.i("ScannerManager", "enableScanners(): ${sc.key}")
			
			sc.value.enableScan()
		}
	}
	
	fun disableScanners() {
		if(mainConfig == null) {
			return
		}
		
		for(sc in scannerList) {
			
			//Zebra is only handled when onEnableActivateZebra is set
			if(sc.key == TAG_ZEBRA && !onEnableActivateZebra) {
				continue
			}
			
			Log.i("ScannerManager", "disableScanners(): ${sc.key}")
			
			sc.value.disableScan()
		}
	}
	
	/**
	 * Get the already created scanner by tag
	 *
	 * @param tag must be one of the TAG_* constants
	 */
	fun getScanner(tag: String): BaseScanner? {
		return scannerList[tag]
	}
	
	/**
	 * Get the already created scanner List
	 */
	fun getScannerList(): ArrayList<BaseScanner> {
		// A new list is returned, so changes to it do not affect scannerList.
		val items: ArrayList<BaseScanner> = ArrayList<BaseScanner>()
		for(b in scannerList.values) {
			items.add(b)
		}
		return items
	}
	
	/**
	 * An empty scanner list counts as all connected.
	 */
	fun allConnected(): Boolean {
		var allConnected = true
		
		for(scannerName in scannerList.values) {
			if(!scannerName.isConnected) {
				allConnected = false
				break
			}
		}
		
		return allConnected
	}
	
	/**
	 * Allows to disconnect an individual scanner
	 *
	 * @param tag one of the TAG_* constants
	 */
	fun releaseScanner(tag: String) {
		val removedItem = scannerList.remove(tag)
		removedItem?.release()
		
		// When no scanner was stored under the tag, removedItem is null and the foreground service
		// is left running.
		if(removedItem?.scannerType == TAG_CLASSIC_SPP) {
			releaseForegroundServiceScanner()
		}
	}
	
	fun release() {
		// The listener is cleared first, so events already posted to the handler are not delivered
		// after release.
		onScannerListener = null
		
		for(scannerName in scannerList.values) {
			scannerName.release()
		}
		
		scannerList.clear()
		mainConfig = null
		releaseForegroundServiceScanner()
	}
	
	private fun bindSocketService(stopServiceRequested : Boolean = false){
		var intent = Intent("fr.daltevio.libraries.scanner.SOCKET_FOREGROUND_SERVICE")
		intent.setPackage(service.packageName)
		intent.putExtra("shutdown", stopServiceRequested)
		
		//start the service anyway
		service.startService(intent)
		
		// Binding is skipped when stopping, so no connection is created just to shut the service
		// down.
		if(!stopServiceRequested) {
			service.bindService(intent, mServiceConnection, Context.BIND_IMPORTANT)
		}
	}
	
	private val mServiceConnection = object:ServiceConnection{
		override fun onServiceConnected(name: ComponentName, service: IBinder) {
			socketForegroundService = SocketForegroundService2.SocketForegroundServiceStub.asInterface(service)
		}
		
		override fun onServiceDisconnected(name: ComponentName) {
			socketForegroundService = null
		}
	}
	
	/**
	 * Stops the socket thread of the foreground service and unbinds from it
	 */
	private fun releaseForegroundServiceScanner() {
		// unbindService is only called once onServiceConnected has set the reference.
		if(socketForegroundService != null){
			socketForegroundService?.stopThread()
			socketForegroundService = null
			service.unbindService(mServiceConnection)
		}
	}
	
	/**
	 * Release (if it was used) and set the new server socket object
	 *
	 * @param serverSocket the new server socket to use
	 */
	fun setBluetoothServerSocket(serverSocket: BluetoothServerSocket?) {
		try {
			// The previous socket is shared through SppScanner, so it is closed before being
			// replaced; close errors are ignored.
			SppScanner.bluetoothServerSocket?.close()
		} catch (e: Exception) {}
		
		SppScanner.bluetoothServerSocket = serverSocket
	}
	
	/**
	 * Starts and binds the SPP socket foreground service if it is not bound yet
	 */
	fun foregroundSocketStart(){
		if(socketForegroundService == null) {
			bindSocketService( false)
		}
	}
	
	@Throws(RemoteException::class)
	fun foregroundSocketStop(){
		// Not bound: the stop request goes through startService with the "shutdown" extra.
		if(socketForegroundService == null) {
			bindSocketService( true)
		} else {
			socketForegroundService!!.stopService()
			socketForegroundService = null
			service.unbindService(mServiceConnection)
		}
	}
	
	@Keep
	data class ScannerIdentifier(val id : Int, val name:String, val identifier:String){
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			
			if (other !is ScannerIdentifier) return false
			
			if (id != other.id) return false
			if (name != other.name) return false
			if (identifier != other.identifier) return false
			
			return true
		}
		
		override fun hashCode(): Int {
			// Combines the fields with a multiplier of 31, e.g. id 2 gives 31*2 + name.hashCode(),
			// then that times 31 plus identifier.hashCode(). It agrees with equals: equal fields
			// give equal hashes.
			var result = id
			result = 31 * result + name.hashCode()
			result = 31 * result + identifier.hashCode()
			return result
		}
	}
	
	/**
	 * Delivers scanner events to the manager's current [onScannerListener]; the manager posts these on the main thread.
	 */
	object ScannerEventRelay {
		@JvmStatic
		fun postScannerConnected(manager: ScannerManager, tag: String, name: String?, address: String?) {
			manager.onScannerListener?.onScannerConnected(tag, name, address)
		}
		
		@JvmStatic
		fun postScannerDisconnected(manager: ScannerManager, tag: String, name: String?, address: String?) {
			manager.onScannerListener?.onScannerDisconnected(tag, name, address)
		}
		
		@JvmStatic
		fun postScannerError(manager: ScannerManager, tag: String, code: Int, msg: String) {
			manager.onScannerListener?.onScannerError(tag, code, msg)
		}
	}
	
	interface BluetoothEnabledListener {
		
		/**
		 * @param activated   true if enabled, false otherwise
		 */
		fun onEnabled(activated: Boolean)
	}
	
	companion object {
		
		const val TAG_ZEBRA = "Zebra"
		const val TAG_HONEYWELL = "Honeywell"
		const val TAG_INTENT = "Intent"
		const val TAG_INTENT_DRAMETIX = "IntentDrametix"
		const val TAG_PRO_GLOVE = "ProGlove"
		const val TAG_CLASSIC_SPP = "SPP"
		const val TAG_MANAGER = "AllScanners"
		internal var pin: String? = null
		
		fun setPin(pin: String?) {
			Companion.pin = pin
		}
		
		fun notifyConnected(listener: ConnectionCallback) {
			listener.onConnected()
		}
		
		fun fireConnected(manager: ScannerManager) {
			val l = manager.connectionListener
			manager.connectionListener = null
			l?.onConnected()
		}
		
		private val ALL_TAGS = arrayOf(TAG_ZEBRA, TAG_HONEYWELL, TAG_INTENT, TAG_INTENT_DRAMETIX, TAG_PRO_GLOVE, TAG_CLASSIC_SPP)
		
		/**
		 * the version of the library
		 */
		@get:Keep
		val version : String
			get() = "1.2.2"
	}
	
	
}
