/*
 * Forwards events from a SocketForegroundService2 to an SppClientConnectionThread. When Bluetooth
 * turns off, it closes the connection with lostConnection set to false. Data goes to handleData
 * only while a device is connected. Connect and disconnect update connectedDevice and notify the
 * thread's listener, and a disconnect is reported only if a device was still recorded.
 */
package fr.daltevio.libraries.scanner.spp

import android.bluetooth.BluetoothDevice
import fr.daltevio.libraries.scanner.IDeviceCallback

class DeviceCallback(private val connectionThread: SppClientConnectionThread): IDeviceCallback.DeviceCallbackStub() {
    override fun onBluetoothTurnedOff() {
        connectionThread.closeConnection(false)
    }
    override fun onData(data: String) {
        if (connectionThread.connectedDevice != null) {
            connectionThread.handleData(data)
        }
    }
    override fun onDeviceConnected(device: BluetoothDevice) {
        connectionThread.connectedDevice = device
        connectionThread.params.listener.onConnected(device.address, device.name?:"")
    }
    override fun onDeviceDisconnected(device: BluetoothDevice) {
        if (connectionThread.connectedDevice != null) {
            connectionThread.connectedDevice = null
            connectionThread.params.listener.onDisconnected(device.address, device.name?:"")
        }
    }
}
