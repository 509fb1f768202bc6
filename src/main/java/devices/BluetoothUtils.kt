/*
 * Static helpers for Bluetooth devices. They tell headsets apart by device class or by name,
 * normalize and compare MAC address strings, and call the connect, disconnect, isConnected and
 * removeBond methods through reflection. They also turn bond states into text. Everything sits in
 * a companion object and holds no state, so calls can come in any order. Each reflective helper
 * catches every exception and prints its stack trace, then returns false or nothing instead of
 * throwing.
 */
package devices

import android.annotation.SuppressLint
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import java.lang.reflect.Method
import java.util.Locale

/**
 * Turns off lint's missing-permission check for the whole class, so the Bluetooth calls below
 * carry no permission check of their own.
 */
@SuppressLint("MissingPermission")
class BluetoothUtils {
    companion object {
        const val UUID_SPP_SCANNER = "00001101-0000-1000-8000-00805F9B34FB"
        const val BT_MAC_UNKNOWN = "02:00:00:00:00:00"

        const val DEVICE_MINOR = 0xF8
        const val DEVICE_MINOR_CAMERA = 0x10
        const val DEVICE_MINOR_PRINTER = 0x40
        const val DEVICE_MINOR_SCANNER = 0x20
        const val DEVICE_MINOR_DISPLAY = 8
        const val DEVICE_MINOR_XENON_1902 = 0x18
        const val PERIPHERAL_UNCATEGORIZED = 1280
        const val PERIPHERAL_KEYBOARD = 1344
        /**
         * A bitwise OR of 1280 and 0x20 gives 1312.
         */
        const val PERIPHERAL_SCANNER = PERIPHERAL_UNCATEGORIZED or DEVICE_MINOR_SCANNER
        const val IMAGER_CAMERA = 1568
        const val IMAGER_DISPLAY = 1552
        const val IMAGER_PRINTER = 1664
        const val IMAGER_SCANNER = 1600

        /**
         * Checks the device class first and falls back to a name match only when that fails. The
         * name is upper-cased first, so "hs3100 left" matches "HS3100". A null name gives false.
         */
        fun isMajorHeadset(btDevice: BluetoothDevice): Boolean {
            if (isMajorHeadset(btDevice.bluetoothClass.deviceClass)) {
                return true
            } else {
                when {
                    btDevice.name != null -> {
                        val btName = btDevice.name.uppercase(Locale.ROOT)
                        when {
                            btName.contains("HS3100", false) -> {
                                return true
                            }
                            // Because of the trailing space, a name that ends in "SRX-3" with
                            // nothing after it does not match.
                            btName.contains("SRX-3 ", false) -> {
                                return true
                            }
                            btName.contains("SILVERBACK", false) -> {
                                return true
                            }
                            btName.contains("BLUEPARROTT", false) -> {
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }

        fun isValidMACAddress(MAC: String?): Boolean {
            var isValid = false
            if (MAC != null) {
                // Dots, colons and dashes are removed wherever they appear, so "00:1A:2B:3C:4D:5E"
                // and "001A.2B3C.4D5E" both become twelve hex digits and pass. Null, or any other
                // length, fails.
                val replacedMAC = MAC.trim().replace("[.:-]".toRegex(), "")
                isValid = replacedMAC.matches("^[0-9a-fA-F]{12}$".toRegex())
            }
            return isValid
        }

        fun isSameBTAddress(btMAC1: String?, btMAC2: String?): Boolean {
            var isEqual = false
            if (btMAC1 != null && btMAC2 != null) {
                // Both sides are stripped the same way and compared ignoring case, so
                // "aa-bb-cc-dd-ee-ff" equals "AA:BB:CC:DD:EE:FF". The format itself is not
                // checked, and a null on either side gives false.
                isEqual = btMAC1.trim().replace("[.:-]".toRegex(), "").equals(
                    btMAC2.trim().replace("[.:-]".toRegex(), ""), ignoreCase = true
                )
            }
            return isEqual
        }

        private fun isMajorHeadset(btDeviceClass: Int): Boolean {
            return (btDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
                    btDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
        }

        /**
         * This method is responsible for establishing a connection between the passed
         * [BluetoothDevice] instance and the calling [BluetoothHeadset] instance.
         */
        fun connect(mmHeadset: BluetoothHeadset?, mmDevice: BluetoothDevice?): Boolean {
            var result = false
            try {
                // getDeclaredMethod finds the method even when it is not public, and isAccessible
                // lets invoke call it. A null headset, a missing method or a refused call lands in
                // the catch and returns false.
                val m: Method =
                    BluetoothHeadset::class.java.getDeclaredMethod("connect", BluetoothDevice::class.java)
                m.isAccessible = true
                result = m.invoke(mmHeadset, mmDevice) as Boolean
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * This method is responsible for disconnecting the given [BluetoothDevice] instance
         * from the calling [BluetoothHeadset] instance.
         */
        fun disconnect(mmHeadset: BluetoothHeadset?, mmDevice: BluetoothDevice?): Boolean {
            var result = false
            try {
                // Takes the same reflective path as connect and returns false on any exception in
                // the same way.
                val m: Method =BluetoothHeadset::class.java.getDeclaredMethod("disconnect", BluetoothDevice::class.java)
                m.isAccessible = true
                result = m.invoke(mmHeadset, mmDevice) as Boolean
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        fun isConnected(mmDevice: BluetoothDevice): Boolean {
            var result = false
            try {
                // getMethod finds only public methods and looks them up on the device's runtime
                // class. Any failure leaves the result false.
                val m: Method = mmDevice.javaClass.getMethod("isConnected")
                result = m.invoke(mmDevice) as Boolean
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * This method is responsible for removing the bond between the (already paired) given
         * [BluetoothDevice] and the [BluetoothAdapter] that is paired to the given device.
         */
        fun removeBond(btDevice: BluetoothDevice?) {
            try {
                // The safe calls turn a null device into a no-op. Any reflective failure is
                // printed and swallowed, so the caller never learns whether the bond was removed.
                btDevice?.javaClass?.getMethod("removeBond")?.invoke(btDevice)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun toStringBondState(bondState: Int): String {
            // Puts the raw value in front, so an unlisted state such as 99 yields
            // "99:BOND_STATE_UNKNOWN".
            return when (bondState) {
                BluetoothDevice.BOND_NONE -> "$bondState:BOND_NONE"
                BluetoothDevice.BOND_BONDED -> "$bondState:BOND_BONDED"
                BluetoothDevice.BOND_BONDING -> "$bondState:BOND_BONDING"
                else -> "$bondState:BOND_STATE_UNKNOWN"
            }
        }
    } // END COMPANION OBJECT
}
