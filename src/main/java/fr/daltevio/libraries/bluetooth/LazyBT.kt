/*
 * Wraps an Android BluetoothAdapter to turn Bluetooth on or off, query adapter and discovery
 * state, and look up bonded devices, plus static helpers for headset connection, bonding,
 * device-class tests and address comparison. Turning the radio on or off first registers a
 * StateReceiver. Below Android 12 it then tries the adapter's enable() or disable(), and where
 * Build.MANUFACTURER equals ZEBRA it falls back to an EMDK profile. The receiver reports the final
 * state to the listener and then unregisters itself. The EMDK manager reference is shared: the
 * fallback sets it and the receiver releases it. Most calls catch SecurityException and return
 * false or an empty result instead of throwing.
 */
package fr.daltevio.libraries.bluetooth

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate

import com.symbol.emdk.EMDKManager
import com.symbol.emdk.EMDKResults
import com.symbol.emdk.ProfileManager

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.HashSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LazyBT(private val context: Context) {

    /**
     * Null when the system returns no BluetoothManager or no adapter; isBluetoothEnabled and
     * isBluetoothDisabled then both return false, so neither one alone tells whether Bluetooth
     * exists.
     */
    val bluetoothAdapter: BluetoothAdapter? =
        context.getSystemService(BluetoothManager::class.java)?.adapter

    // Definitions

    var delegate: AppCompatDelegate? = null
        private set

    /**
     * Set by the EMDK onOpened callback and released by StateReceiver once a final state arrives;
     * every fallback attempt resets it to null first.
     */
    private var zebraEMDKManager: EMDKManager? = null

    /**
     * Called once the adapter reports STATE_ON, or through a main-looper post if Bluetooth is
     * already on when enableBluetooth is called.
     */
    interface EnableListener {
        fun onBluetoothEnabled()
    }

    /**
     * Called once the adapter reports STATE_OFF, or through a main-looper post if Bluetooth is
     * already off when disableBluetooth is called.
     */
    interface DisableListener {
        fun onBluetoothDisabled()
    }

    /**
     * Default listener for enableBluetooth() so the receiver gets a non-null listener: the
     * transient TURNING states then keep it registered until STATE_ON or STATE_OFF.
     */
    class NoOpEnableListener : EnableListener {
        override fun onBluetoothEnabled() {
            // No action
        }
    }

    /**
     * Serves one enable or disable request; listener is typed Any? so one class handles both
     * interfaces, and it checks the listener's type to pick which callback fires.
     */
    inner class StateReceiver(private val listener: Any?) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                listener?.let {
                    // A missing EXTRA_STATE yields -1, which matches no branch and falls through
                    // to the unregister step.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                        // A final state fires a callback only if the listener implements the
                        // matching interface; for example, an EnableListener receiving STATE_OFF
                        // gets no call, but the receiver still unregisters.
                        BluetoothAdapter.STATE_OFF -> {
                            // Bluetooth is turned disabled.
                            if (it is DisableListener) {
                                it.onBluetoothDisabled()
                            }
                        }
                        // Returning here skips the unregister step below, so the receiver stays
                        // registered for the final state.
                        BluetoothAdapter.STATE_TURNING_ON -> {
                            // Bluetooth is turning on, but not yet enabled: keep listening
                            return
                        }
                        BluetoothAdapter.STATE_ON -> {
                            // Bluetooth is turned enabled.
                            if (it is EnableListener) {
                                it.onBluetoothEnabled()
                            }
                        }
                        BluetoothAdapter.STATE_TURNING_OFF -> {
                            // Bluetooth is turning off: keep listening
                            return
                        }
                    }
                }
                // Unregister
                context?.unregisterReceiver(this)
                // Releases the EMDK manager, if the fallback opened one, once a final state
                // arrives; any failure during release is ignored.
                try {
                    zebraEMDKManager?.release()
                } catch (e: Exception) {}
            }
        }
    }

    // Private functions

    @Suppress("UNCHECKED_CAST")
    private fun zebraChangeBluetoothState(open: Boolean): Boolean {
        val PROFILE_NAME = "rmtBTLibrary"
        // Profile XML passed to processProfile with the SET flag under PROFILE_NAME; only the
        // BluetoothState parm value depends on open.
        val PROFILE_DATA =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                        "<characteristic type=\"Profile\">" +
                        "<parm name=\"ProfileName\" value=\"" + PROFILE_NAME + "\"/>" +
                        "<characteristic type=\"WirelessMgr\" version=\"4.3\">" +
                        "<parm name=\"BluetoothState\" value=\"" + (if (open) "1" else "2") + "\"/>" +
                        "</characteristic>" +
                        "</characteristic>"

        Log.i("zebra", "ndoyle: zebraChangeBluetoothState(): #1 --> ${open}")
        val profileData = arrayOf(PROFILE_DATA)
        // Cleared so that a manager left over from an earlier attempt is not used; onOpened fills
        // it again.
        zebraEMDKManager = null
        try {
            // Get instance of EMDK Manager
            val emdkResults = EMDKManager.getEMDKManager(context, object : EMDKManager.EMDKListener {
                override fun onOpened(emdkManager: EMDKManager) {
                    Log.i("zebra", "ndoyle: zebraChangeBluetoothState(): onOpened()")
                    zebraEMDKManager = emdkManager

                    // processProfile runs on the IO dispatcher rather than in the callback, and
                    // the manager is released as soon as it finishes; any resulting state change
                    // reaches the caller through StateReceiver.
                    CoroutineScope(Dispatchers.IO).launch {
                        val profileManager =
                                zebraEMDKManager!!.getInstance(EMDKManager.FEATURE_TYPE.PROFILE) as ProfileManager
                        Log.i("zebra", "ndoyle: zebraChangeBluetoothState(): processProfile(): Start")
                        val results = profileManager.processProfile(
                                PROFILE_NAME, ProfileManager.PROFILE_FLAG.SET, profileData
                        )
                        Log.i("zebra", "ndoyle: zebraChangeBluetoothState(): processProfile(): End: ${results}")
                        emdkManager.release()
                    }
                }

                override fun onClosed() {
                    Log.i("zebra", "ndoyle: zebraChangeBluetoothState(): onClosed()")
                }


            })
            Log.i("zebra", "ndoyle: zebraChangeBluetoothState(): exit with --> ${emdkResults.statusCode}")
            // getEMDKManager reports its status at once, while onOpened runs later, so true only
            // means the manager request succeeded, not that the profile was applied.
            return emdkResults.statusCode == EMDKResults.STATUS_CODE.SUCCESS
        } catch (e: Exception) {
            Log.e("zebra", "ndoyle: zebraChangeBluetoothState(): ${e.message}")
            e.printStackTrace()
        }
        // Reached only when getEMDKManager or the logging before it throws.
        return false
    }

    // Public functions

    fun disableBluetooth(): Boolean {
        // Delegates with no listener, so the change is requested without any callback.
        return disableBluetooth(listener = null)
    }

    @SuppressLint("MissingPermission")
    fun disableBluetooth(listener: DisableListener? = null): Boolean {
        // Copied into a local so the null check smart-casts; a null adapter skips the shortcut and
        // still registers the receiver.
        val bluetoothAdapter = this.bluetoothAdapter

        // Check if adapter is already disabled
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled) {
            // Already off: the callback is posted to the main looper instead of being called
            // inline, so it runs after this returns true, and no receiver is registered.
            Handler(Looper.getMainLooper()).post { notifyDisableListener(listener) }
            return true
        }

        // Register state receiver
        val receiver = StateReceiver(listener)
        // Registered before the change is requested so the state broadcast cannot be missed; it
        // stays registered until a final state arrives or the attempt fails below.
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        // Disable Bluetooth
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    @Suppress("DEPRECATION")
                    val disabling = bluetoothAdapter?.disable() == true
                    // When disable() starts, the receiver stays registered until the
                    // adapter reports STATE_OFF or STATE_ON.
                    if (disabling) {
                        return true
                    }
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        // Reached on Android 12 and above, when disable() does not start, or after a SecurityException.
        if (Build.MANUFACTURER == ZEBRA) {
            // Fallback for Zebra devices
            if (zebraChangeBluetoothState(false)) {
                return true
            }
        }

        // Every path that started nothing unregisters here, so a failed request leaves no receiver
        // behind and returns false.
        context.unregisterReceiver(receiver)
        return false
    }

    fun enableBluetooth(): Boolean {
        return enableBluetooth(listener = LazyBT.NoOpEnableListener())
    }

    fun enableBluetooth(listener: EnableListener?): Boolean {
        return enableBluetooth(listener, activity = null)
    }

    /**
     * Follows the same steps as disableBluetooth, but with enable(), STATE_ON and the enable
     * callback; a true result means a change was started, not that it finished.
     */
    fun enableBluetooth(listener: EnableListener?, activity: Activity?): Boolean {
        val bluetoothAdapter = this.bluetoothAdapter

        // Check if adapter is already enabled
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            Handler(Looper.getMainLooper()).post { notifyEnableListener(listener) }
            return true
        }

        // Register state receiver
        val receiver = StateReceiver(listener)
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))

        // Enable Bluetooth
        try {
            // Enabling Bluetooth programmatically is only possible before Android 12
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                @Suppress("DEPRECATION")
                val enabling = bluetoothAdapter?.enable() == true
                if (enabling) {
                    return true
                }
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        // Asks the EMDK profile to turn Bluetooth on; a true result leaves the receiver registered
        // to report STATE_ON.
        if (Build.MANUFACTURER == ZEBRA) {
            // Fallback for Zebra devices
            if (zebraChangeBluetoothState(true)) {
                return true
            }
        }

        context.unregisterReceiver(receiver)
        return false
    }

    /**
     * Returns the first bonded device whose address matches under isSameBTAddress, so separators
     * and letter case are ignored; a null address, a missing default adapter or a denied
     * BLUETOOTH_CONNECT gives null.
     */
    @SuppressLint("MissingPermission")
    fun getBondedDevice(address: String?): BluetoothDevice? {
        if (address != null && BluetoothAdapter.getDefaultAdapter() != null
            && hasPermissionBluetoothConnect()) {
            for (bondedDevice in bluetoothAdapter!!.bondedDevices) {
                if (isSameBTAddress(bondedDevice.address, address)) {
                    return bondedDevice
                }
            }
        }
        return null
    }

    /**
     * Returns the adapter's own bonded set when it can; a missing adapter, a denied permission or
     * a SecurityException gives a new empty HashSet instead.
     */
    fun getBondedBluetoothDeviceList(): Set<BluetoothDevice> {
        val outList: MutableSet<BluetoothDevice> = HashSet()
        if (!isBluetoothAvailable() || !hasPermissionBluetoothConnect()) {
            return outList
        }
        try {
            return bluetoothAdapter!!.bondedDevices
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return outList
    }

    /**
     * Below Android 12 there is no runtime BLUETOOTH_CONNECT permission, so the check passes; from
     * Android 12 on it reflects the actual grant.
     */
    fun hasPermissionBluetoothConnect(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    /**
     * Same rule as the connect check, applied to BLUETOOTH_SCAN.
     */
    fun hasPermissionBluetoothScan(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    fun isBluetoothAvailable(): Boolean {
        return (bluetoothAdapter != null)
    }

    fun isBluetoothDisabled(): Boolean {
        return (bluetoothAdapter?.isEnabled == false)
    }

    fun isBluetoothEnabled(): Boolean {
        return (bluetoothAdapter?.isEnabled == true)
    }

    /**
     * The discovery helpers return false both for a null adapter and after a SecurityException, so
     * false does not tell a refusal apart from a failure.
     */
    fun isDiscovering(): Boolean {
        try {
            return bluetoothAdapter?.isDiscovering == true
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return false
    }

    fun startDiscovery(): Boolean {
        try {
            return bluetoothAdapter?.startDiscovery() == true
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return false
    }

    fun stopDiscovery(): Boolean {
        try {
            return bluetoothAdapter?.cancelDiscovery() == true
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return false
    }

    companion object {

        // Constants

        const val BT_MAC_UNKNOWN = "02:00:00:00:00:00"

        /**
         * Standard Serial Port Profile UUID, used when opening RFCOMM sockets.
         */
        const val UUID_SERIAL_PORT_PROFILE = "00001101-0000-1000-8000-00805F9B34FB"

        // Definitions

        private const val PROFILE_NAME = "rmtBTLibrary"

        /**
         * Compared exactly, case-sensitively, with Build.MANUFACTURER to decide whether the EMDK
         * fallback runs.
         */
        private const val ZEBRA = "Zebra Technologies"

        // Public functions

        fun notifyEnableListener(listener: EnableListener?) {
            listener?.onBluetoothEnabled()
        }

        fun notifyDisableListener(listener: DisableListener?) {
            listener?.onBluetoothDisabled()
        }

        /**
         * Looks up BluetoothHeadset's declared connect(BluetoothDevice) by reflection, makes it
         * accessible and invokes it; a null argument or any reflection or invocation failure gives
         * false.
         */
        fun connect(headset: BluetoothHeadset?, device: BluetoothDevice?): Boolean {
            if (headset != null && device != null) {
                try {
                    val connect = BluetoothHeadset::class.java.getDeclaredMethod("connect", BluetoothDevice::class.java)
                    connect.isAccessible = true
                    return connect.invoke(headset, device) as Boolean
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        }

        /**
         * Returns the platform's result for starting a bond; a null device or a SecurityException
         * gives false.
         */
        fun createBond(device: BluetoothDevice?):Boolean {
            if (device != null) {
                try {
                    return device.createBond()
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            }
            return false
        }

        /**
         * Same reflective pattern as connect, using the declared disconnect method.
         */
        fun disconnect(headset: BluetoothHeadset?, device: BluetoothDevice?): Boolean {
            if (headset != null && device != null) {
                try {
                    val disconnect = BluetoothHeadset::class.java.getDeclaredMethod("disconnect", BluetoothDevice::class.java)
                    disconnect.isAccessible = true
                    return disconnect.invoke(headset, device) as Boolean
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        }

        /**
         * A null device or a null name gives an empty string, while a SecurityException thrown
         * while reading the name leaves the initial "N/A".
         */
        fun getDeviceName(device: BluetoothDevice?): String {
            var deviceName: String? = "N/A"

            try {
                deviceName = device?.name
                if (deviceName == null) {
                    deviceName = ""
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
            return deviceName ?: ""
        }

        /**
         * Checks if the given Bluetooth device is currently connected.
         * @param device  device to check
         * @return true if connected, false otherwise
         */
        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun isConnected(device: BluetoothDevice?): Boolean {
            // Calls isConnected on the device's runtime class by reflection; only
            // SecurityException is caught, so other reflection failures reach the caller, as the
            // Throws list declares.
            if (device != null) {
                try {
                    val m: Method = device.javaClass.getMethod("isConnected")
                    return m.invoke(device) as Boolean
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            }
            return false
        }

        const val PERIPHERAL_UNCATEGORIZED = 0x0500

        const val PERIPHERAL_KEYBOARD = 0x0540

        const val PERIPHERAL_SCANNER = 0x0520

        const val IMAGING = 0x0600

        const val IMAGER_DISPLAY = 0x0610

        const val IMAGER_CAMERA = 0x0620

        const val IMAGER_PRINTER = 0x0680

        const val IMAGER_SCANNER = 0x0640

        /**
         * Masks the low eight bits of deviceClass; isDeviceClassPrinter tests DEVICE_MINOR_PRINTER
         * within that byte.
         */
        const val DEVICE_MINOR = 255

        // Device minor class for imaging devices
        const val DEVICE_MINOR_DISPLAY = 0x0008

        const val DEVICE_MINOR_CAMERA = 0x0020

        const val DEVICE_MINOR_PRINTER = 0x0080

        const val DEVICE_MINOR_SCANNER = 0x0040

        /**
         * Reads the full device class and defers to the Int overload; a null device or a
         * SecurityException gives false.
         */
        fun isDeviceClassHeadset(device: BluetoothDevice?): Boolean {
            if (device != null) {
                try {
                    return isDeviceClassHeadset(device.bluetoothClass.deviceClass)
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            }
            return false
        }

        /**
         * Exact match against two audio/video classes only, so other audio classes such as
         * hands-free return false.
         */
        fun isDeviceClassHeadset(bluetoothClass: Int): Boolean {
            return (bluetoothClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
            || bluetoothClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
        }

        /**
         * True for an exact IMAGER_PRINTER class, or for major class IMAGING with the
         * DEVICE_MINOR_PRINTER bit set; for example, 0x06A0 is not IMAGER_PRINTER, but its major
         * class is 0x0600 and 0xA0 and 0x80 is nonzero, so it matches.
         */
        fun isDeviceClassPrinter(device: BluetoothDevice?): Boolean {
            if (device != null) {
                try {
                    val majorDeviceClass = device.bluetoothClass.majorDeviceClass
                    val mDevMinor = (device.bluetoothClass.deviceClass and DEVICE_MINOR)
                    return (device.bluetoothClass.deviceClass == IMAGER_PRINTER
                            || majorDeviceClass == IMAGING && (mDevMinor and DEVICE_MINOR_PRINTER) != 0)
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            }
            return false
        }

        /**
         * Trims spaces and control characters, drops dots, colons and dashes, then compares
         * ignoring case; for example, " aa-bb-cc-dd-ee-ff" equals "AA:BB:CC:DD:EE:FF", and either
         * address being null gives false.
         */
        fun isSameBTAddress(address1: String?, address2: String?): Boolean {
            if (address1 != null && address2 != null) {
                return address1.trim { it <= ' ' }.replace("[.:-]".toRegex(), "")
                    .equals(
                        address2.trim { it <= ' ' }.replace("[.:-]".toRegex(), ""),
                        ignoreCase = true
                    )
            }
            return false
        }

        /**
         * Whether the given Bluetooth device address is valid.
         * @param address   Bluetooth address to check if it is valid
         * @return true if Bluetooth address is valid (AA:BB:CC:DD:EE:FF)
         */
        fun isValidMACAddress(address: String?): Boolean {
            // Normalizes the same way as isSameBTAddress, then requires exactly twelve hex digits,
            // so "AABB.CCDD.EEFF" also passes; null gives false.
            return address?.trim { it <= ' ' }?.replace("[.:-]".toRegex(), "")?.matches("^[0-9a-fA-F]{12}$".toRegex()) == true
        }

        /**
         * Removes a bonded (paired) Bluetooth device.
         * @param  device  device to be removed
         * @return true if device was removed, false otherwise
         */
        fun removeBond(device: BluetoothDevice?): Boolean {
            if (device != null) {
                try {
                    // Looks up removeBond by reflection on the device's runtime class; any
                    // exception, including a missing method, gives false.
                    val m = device.javaClass.getMethod("removeBond")
                    return m.invoke(device) as Boolean
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        }

        /**
         * Converts a Bluetooth device bond (or pairing) state to String.
         * @param bondState    current Bluetooth bond (or pair) state of Bluetooth Device
         * @return the state followed by its name:
         *         10: BOND_NONE
         *         11: BOND_BONDING
         *         12: BOND_BONDED
         *         other: BOND_STATE_UNKNOWN
         */
        fun toStringBondState(bondState: Int): String {
            // The number is always kept as the prefix, so an unlisted value such as 99 becomes
            // "99:BOND_STATE_UNKNOWN".
            var currentState = "$bondState"

            when (bondState) {
                BluetoothDevice.BOND_NONE -> {
                    currentState += ":BOND_NONE"
                }
                BluetoothDevice.BOND_BONDING -> {
                    currentState += ":BOND_BONDING"
                }
                BluetoothDevice.BOND_BONDED -> {
                    currentState += ":BOND_BONDED"
                }
                else -> {
                    currentState += ":BOND_STATE_UNKNOWN"
                }
            }
            return currentState
        }
    }
}
