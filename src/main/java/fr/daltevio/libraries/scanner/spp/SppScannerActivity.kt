/*
 * When params.scannerType is 110, this activity watches for Bluetooth device connections. Shortly
 * after one, it starts an SppClientConnectionThread to that device, whose connect, disconnect and
 * data events go out through sendConnected, sendDisconnected and sendData. Progress-bar runnables
 * are posted and cancelled on the inherited handler around these events.
 */
package fr.daltevio.libraries.scanner.spp

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.util.Log

open class SppScannerActivity: SppScannerActivity2() {
    private var nfcConnectionThread: SppClientConnectionThread? = null
    private var connectingDevice: BluetoothDevice? = null
    private var connectedTime: Long = 0
    /**
     * Set on a connection in mode 110, so disconnects before any connection are ignored.
     */
    private var receivedOnConnected: Boolean = false
    private val scannerListener: SppClientConnectionThread.ConnectionListener = object: SppClientConnectionThread.ConnectionListener {
        override fun onConnected(mac: String, name: String) {
            sendConnected(mac, name)
            // The activity finishes once the socket connects, but the thread keeps running and
            // still calls this listener.
            finish()
        }
        override fun onDisconnected(mac: String, name: String) {
            sendDisconnected(mac, name)
        }
        override fun onData(data: String) {
            sendData(data)
        }
    }

    override fun btDeviceConnected(device: BluetoothDevice) {
        super.btDeviceConnected(device)
        if (params.scannerType == 110) {
            Log.i(TAG, "scanners:nfc: btDeviceConnected()")
            handler.removeCallbacks(showProgressBarRunnable)
            // The progress bar shows only if 513 ms pass without a disconnect cancelling it; the
            // thread starts 111 ms after the connection.
            handler.postDelayed(showProgressBarRunnable, 513)
            connectingDevice = device
            connectedTime = System.currentTimeMillis()
            receivedOnConnected = true
            handler.postDelayed(threadStarterRunnable, 111)
        }
    }

    @SuppressLint("MissingPermission")
    override fun btDeviceDisconnected(device: BluetoothDevice) {
        super.btDeviceDisconnected(device)
        if (params.scannerType == 110 && receivedOnConnected) {
            Log.i(TAG, "scanners:nfc: btDeviceDisconnected()")
            connectingDevice = null
            handler.removeCallbacks(showProgressBarRunnable)
            handler.post(hideProgressBarRunnable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (params.scannerType == 110) {
            Log.i(TAG, "scanners:nfc: onCreate(): NFC Mode (110)")
            registerBluetoothReceiver()
        }
    }

    companion object {
        private val TAG = SppScannerActivity::class.java.simpleName
    }
    /**
     * connectingDevice is read when the runnable runs, so a disconnect within the 111 ms clears it
     * and no thread starts. The local params shadows the activity's params, hence the qualified
     * reference for config.
     */
    private val threadStarterRunnable = Runnable {
        if(connectingDevice != null) {
            val params = SppClientConnectionThread.Companion.ConnectionParams().apply {
                adapter = bluetoothAdapter
                listener = scannerListener
                device = connectingDevice!!
                config = this@SppScannerActivity.params
                context = applicationContext
            }

            nfcConnectionThread = SppClientConnectionThread(params)
            nfcConnectionThread?.start()
        }
    }
}
