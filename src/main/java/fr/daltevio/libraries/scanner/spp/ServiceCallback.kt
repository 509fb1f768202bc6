/*
 * Relays callbacks from the socket foreground service into the SppServerConnectionThread that
 * created it, keeping that thread's connectedDevice in step: it is set on connect, cleared on
 * disconnect, and must be set before data is passed to handleData.
 */
package fr.daltevio.libraries.scanner.spp

import android.bluetooth.BluetoothDevice
import fr.daltevio.libraries.scanner.IDeviceCallback

internal class ServiceCallback(private val connectionThread: SppServerConnectionThread) :
	IDeviceCallback.DeviceCallbackStub() {
    override fun onData(data: String) {
        if (connectionThread.connectedDevice != null) {
            connectionThread.handleData(data)
        }
    }

    override fun onDeviceConnected(device: BluetoothDevice) {
        connectionThread.connectedDevice = device
        connectionThread.params.listener.onConnected(
            device.address,
            device.name ?: ""
        )
    }

    override fun onDeviceDisconnected(device: BluetoothDevice) {
        // Only the first disconnect after a connect reaches the listener; a repeat, or one after
        // terminate cleared the device, is dropped.
        if (connectionThread.connectedDevice != null) {
            connectionThread.connectedDevice = null
            connectionThread.params.listener.onDisconnected(
                device.address,
                device.name ?: ""
            )
        }
    }

    override fun onBluetoothTurnedOff() {
        connectionThread.closeConnection(false)
    }
}
