/*
 * Extends the pairing activity so that, when scannerType is 4, showing the barcode starts an SPP
 * server thread after a short delay and broadcasts a terminate intent to stop other listening
 * threads. The thread reports back through scannerListener, which forwards connection, data and
 * disconnection events and finishes the activity once a device connects. The superclass's
 * Bluetooth connect and disconnect callbacks drive a delayed progress bar and, on a disconnect
 * after a connect, a scan-again notification. btThreadAlive cancels a thread start that is still
 * pending.
 */
package fr.daltevio.libraries.scanner.spp

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Build
import android.util.Log
import java.util.UUID

open class SppScannerActivity2 : SppPairingActivity() {
    /**
     * Set only by startSppThread; while it is non-null, showBarcode starts no further thread.
     */
    private var sppConnectionThread: SppServerConnectionThread? = null//see showBarcode

    private var connectedTime = 0L
    /**
     * Gates btDeviceDisconnected, so disconnects that arrive before any scannerType 4 connect are
     * ignored.
     */
    private var receivedOnConnected = false

    /**
     * Posted by showBarcode with a delay; btThreadAlive removes it, so a start that has not run
     * yet is dropped.
     */
    private val threadStarterRunnable = Runnable { startSppThread(this) }

    private val scannerListener = object : SppServerConnectionThread.ConnectionListener {
        override fun onConnected(mac: String, name: String) {
            sendConnected(mac, name)
            // finish() follows sendConnected, so the activity closes on the first connection while
            // the thread keeps this listener.
            finish()
        }

        override fun onData(data: String) {
            sendData(data)
        }

        override fun onDisconnected(mac: String, name: String) {
            sendDisconnected(mac, name)
        }
    }

    override fun btDeviceBonded(device: BluetoothDevice) {
        super.btDeviceBonded(device)
    }

    override fun btDeviceConnected(device: BluetoothDevice) {
        super.btDeviceConnected(device)
        if (params.scannerType == 4){
            Log.i(TAG, "scanners:spp: btDeviceConnected()")
            handler.removeCallbacks(showProgressBarRunnable)
            // The progress bar appears only if no disconnect arrives within the delay, because
            // btDeviceDisconnected removes the pending runnable.
            handler.postDelayed(showProgressBarRunnable, 513L)
            connectedTime = System.currentTimeMillis()
            receivedOnConnected = true
        }
    }

    @SuppressLint("MissingPermission")
    override fun btDeviceDisconnected(device: BluetoothDevice) {
        super.btDeviceDisconnected(device)
        if (params.scannerType == 4) {
            if (receivedOnConnected){
                Log.i(TAG, "scanners:spp: btDeviceDisconnected()")
                // While the delayed progress bar is still pending, only RS507 devices get the notification
                val doShowNotification = if (Build.VERSION.SDK_INT >= 29 && handler.hasCallbacks(
                        showProgressBarRunnable))
                    device.name != null && device.name.startsWith("RS507")
                else
                    true
                // Removal and hiding come after the check, because hasCallbacks must still see the
                // pending runnable.
                handler.removeCallbacks(showProgressBarRunnable)
                handler.post(hideProgressBarRunnable)
                if (doShowNotification) {
                    scanAgainNotification()
                }
            }
        }
    }

    override fun btThreadAlive() {
        super.btThreadAlive()
        handler.removeCallbacks(threadStarterRunnable)
    }

    override fun showBarcode() {
        super.showBarcode()
        // spp
        if (params.scannerType == 4) {
            registerBluetoothReceiver()
            if (sppConnectionThread == null) {
                // close others listening threads
                handler.postDelayed(threadStarterRunnable, 111L);
                // Instances registered for this action and category terminate their threads; the
                // new thread registers its own receiver only in its constructor, which runs when
                // the delayed runnable fires.
                val intent = Intent("com.rounding.mobile.bt.pairing.TERMINATE")
                intent.addCategory("fr.daltevio.libraries.scanner.CATEGORY")
                sendBroadcast(intent)
            }
        }
    }

    companion object {
        private val TAG = SppScannerActivity2::class.java.simpleName

        /**
         * Sets every lateinit field of ConnectionParams before constructing the thread, as its
         * init requires, and stores the started thread so showBarcode will not start another.
         */
        private fun startSppThread(activity: SppScannerActivity2) {
            val connectionParams = SppServerConnectionThread.Companion.ConnectionParams()
            connectionParams.adapter = activity.bluetoothAdapter
            connectionParams.listener = activity.scannerListener
            val uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
            connectionParams.uuid = uuid
            connectionParams.config = activity.params
            connectionParams.context = activity.applicationContext
            connectionParams.useForegroundService = activity.params.foregroundServiceOn
            activity.sppConnectionThread = SppServerConnectionThread(connectionParams).apply { start() }
        }
    }
}
