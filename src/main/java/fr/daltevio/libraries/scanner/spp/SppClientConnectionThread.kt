/*
 * Opens an RFCOMM client socket to one Bluetooth device on its own thread, reads text from it and
 * passes each chunk to a ConnectionListener. It can also hold chunks back until a configured
 * terminator arrives. run creates the socket, then acceptConnectAndRead keeps retrying connect,
 * reads in a loop, and after a loss reconnects up to a limit before calling closeConnection. A
 * broadcast receiver registered at construction, and a SocketForegroundService2 if one connects
 * through socketServiceConnection, can end or feed the connection from other threads. That is why
 * isConnectionOK and bluetoothSocket are volatile and closeConnection clears isConnectionOK before
 * closing anything.
 */
package fr.daltevio.libraries.scanner.spp

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import fr.daltevio.libraries.scanner.SocketForegroundService2
import fr.daltevio.libraries.scanner.json.SPPModeConfig
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

/**
 * The missing-permission lint check is suppressed for every Bluetooth call in the class.
 */
@SuppressLint("MissingPermission")
class SppClientConnectionThread(val params: ConnectionParams) : Thread() {
    companion object {
        /**
         * All five fields are lateinit and must be set before the thread is constructed: init
         * reads context and config at once, and run reads device.
         */
        class ConnectionParams {
            lateinit var adapter: BluetoothAdapter
            lateinit var context: Context
            lateinit var listener: ConnectionListener
            lateinit var device: BluetoothDevice
            lateinit var config: SPPModeConfig
        }

        private val TAG = SppClientConnectionThread::class.java.simpleName
        private const val TIMEOUT = 13999
    }

    /**
     * Starts true and is cleared by closeConnection or when connect fails too often; other threads
     * may clear it while the read loop is running.
     */
    @Volatile
    private var isConnectionOK = true
    @Volatile
    private var bluetoothSocket: BluetoothSocket? = null
    /**
     * Starts true because init registers the receiver; the first closeConnection(false) clears it
     * so unregisterReceiver runs once.
     */
    private var receiverRegistered = true
    private var outputStream: OutputStream? = null
    /**
     * Fixed in init: true only when config has a positive terminatorWait and a non-null
     * terminators string.
     */
    private val useTerminator: Boolean
    private var terminator: String = ""
    /**
     * Delayed delivery of the last chunk that lacked the terminator, or null when nothing is held.
     */
    private var terminatorSender: TerminatorSender? = null
    /**
     * Counts reconnects after a lost session and is reset whenever a socket reports connected, so
     * it limits consecutive losses.
     */
    private var retryCount = 0
    private var socketForegroundService: SocketForegroundService2? = null
    /**
     * Set by the read loop or DeviceCallback on connect; DeviceCallback forwards data only while
     * it is non-null.
     */
    internal var connectedDevice: BluetoothDevice? = null
    interface ConnectionListener {
        fun onConnected(mac: String, name: String)
        fun onDisconnected(mac: String, name: String)
        fun onData(data: String)
    }

    /**
     * If no service is connected, the terminate broadcast closes the socket directly, which also
     * unregisters this receiver. Otherwise it stops the service's thread and unbinds. Either way
     * connectedDevice is cleared.
     */
    inner class ScannerTerminateReceiver: TerminateReceiver() {
        override fun terminate() {
            super.terminate()
            if (socketForegroundService == null) {
                closeConnection(false)
            } else {
                socketForegroundService?.stopThread()
                socketForegroundService = null
                params.context.unbindService(socketServiceConnection)
            }
            connectedDevice = null
        }
    }

    private val terminateReceiver = ScannerTerminateReceiver()

    /**
     * Gives a connected service a DeviceCallback so its events reach this thread; the service
     * reference is dropped when the service disconnects.
     */
    private val socketServiceConnection = object: ServiceConnection {
        private val serviceCallback = DeviceCallback(this@SppClientConnectionThread)
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.i(TAG, "scanners:nfc: onServiceConnected(): SocketForegroundService()")
            socketForegroundService = SocketForegroundService2.SocketForegroundServiceStub.asInterface(service)
            socketForegroundService?.setDeviceListener(serviceCallback)
        }
        override fun onServiceDisconnected(name: ComponentName) {
            socketForegroundService = null
        }
    }

    /**
     * Constructing the object registers the receiver even if start is never called.
     */
    init {
        params.context.registerReceiver(terminateReceiver, TerminateReceiver.intentFilter)
        useTerminator = params.config.terminatorWait > 0 && params.config.terminators != null
        if(useTerminator) {
            // The config spells CR and LF as the text /0D and /0A, matched ignoring case, so
            // "ABC/0d/0A" becomes ABC followed by CR LF.
            terminator = params.config.terminators!!.replace("/0D", "\r", true).replace("/0A", "\n", true)
        }
    }

    private fun acceptConnectAndRead(){
        var timeout = 0
        while (isConnectionOK) {
            try {
                bluetoothSocket?.connect()
            } catch (_: IOException) {
                if (timeout++ > 11111) {
                    isConnectionOK = false
                    break
                }
                continue
            }

            // Skips a socket that another thread closed and nulled after connect.
            val socket = bluetoothSocket ?: continue
            try {
                Log.i(TAG, "scanners:nfc: socket connected")
                connectedDevice = socket.remoteDevice
                params.listener.onConnected(connectedDevice!!.address, connectedDevice!!.name?:"")
                if (socket.isConnected) {
                    retryCount = 0
                    try {
                        outputStream = socket.outputStream
                    } catch (ignored: IOException){}
                }
                // Reads until the socket stops reporting connected, is nulled by closeConnection,
                // or receiveData returns null.
                while (bluetoothSocket?.isConnected == true) {
                    val data = receiveData(bluetoothSocket ?: break) ?: break
                    handleData(data)
                }
            }
            catch (e: IOException) {
                Log.e(TAG, "scanners:nfc: Could not connect/read socket: ${e.message}")
                e.printStackTrace()
            }
            // One connected session is handled per call, however it ended.
            break
        }
        // isConnectionOK is still true only when the session ended without closeConnection; only
        // then is the loss reported and a reconnect tried.
        if (isConnectionOK) {
            params.listener.onDisconnected(connectedDevice!!.address, connectedDevice!!.name?:"")
            // With retryCount at 0 this recurses up to 10 times. Each level calls
            // closeConnection(true) as it returns, and levels after the first find the socket and
            // stream already null.
            if(retryCount++ < 10) {
                Log.d(TAG, "scanners:nfc: lost connection, retrying...")
                acceptConnectAndRead()
            }
            closeConnection(true)
        }
    }

    // Data without the terminator is held back until the terminator arrives or the wait runs out.
    internal fun handleData(data: String) {
        // Example with terminator CR LF: chunk "AB" starts a sender holding "AB", then "C" plus CR
        // LF takes "AB", interrupts the sender and delivers "ABC". If the wait expires first, "AB"
        // and "C" arrive separately. An empty terminators string makes every chunk count as
        // terminated, so data passes straight through.
        var ret = data
        if(useTerminator) {
            if (ret.endsWith(terminator)) {
                if(terminatorSender != null) {
                    ret = takeSenderData(terminatorSender!!) + ret
                    terminatorSender!!.interrupt()
                    terminatorSender = null
                }
                // Only the trailing terminator is stripped; terminators earlier in the chunk stay
                // in the text.
                ret = ret.substring(0, ret.length - terminator.length)
            }
            else {
                // An unterminated chunk is joined to text a live sender still holds, and a new
                // sender restarts the wait for the combined text.
                if(terminatorSender != null && terminatorSender!!.isAlive) {
                    ret = takeSenderData(terminatorSender!!) + ret
                    terminatorSender!!.interrupt()
                }
                terminatorSender = TerminatorSender(params.listener, ret, params.config.terminatorWait)
                terminatorSender!!.start()
                return
            }
        }
        params.listener.onData(ret)
    }

    /**
     * Takes and clears the sender's text under its lock, so if the sender's own take comes later
     * it finds an empty string and delivers nothing.
     */
    private fun takeSenderData(sender: TerminatorSender): String =
        synchronized(sender) { sender.data.also { sender.data = "" } }
    /**
     * Reads at most 2048 bytes per call. At end of stream read returns -1, the String constructor
     * throws, and the catch turns that into null as well.
     */
    private fun receiveData(socket: BluetoothSocket): String? {
        var data: String? = null
        try {
            val buffer = ByteArray(2048)
            val bytesRead = socket.inputStream.read(buffer)
            data = String(buffer, 0, bytesRead)
        } catch (e: Exception) {
            // Errors are logged only while the connection is meant to be open, so reads failing
            // after closeConnection stay quiet.
            if(isConnectionOK) {
                Log.e(TAG, "scanners:nfc: ${Thread.currentThread().id}: read: ${e.message}")
                e.printStackTrace()
            }
        }
        return data
    }

    fun closeConnection(lostConnection: Boolean) {
        // The receiver is unregistered once. The socket is closed only by the first close unless
        // lostConnection is true.
        if(!lostConnection && receiverRegistered) {
            receiverRegistered = false
            params.context.unregisterReceiver(terminateReceiver)
        }
        // isConnectionOK is cleared before closing so the read loop treats the resulting socket
        // error as a deliberate stop.
        if (isConnectionOK || lostConnection) {
            isConnectionOK = false
            if (outputStream != null) {
                try {
                    outputStream!!.close()
                } catch (_: Exception) {
                }
                outputStream = null
            }
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket!!.close()
                } catch (_: IOException) {
                }
                bluetoothSocket = null
            }
        }
    }

    /**
     * Creating the socket does not connect it; if creation fails the thread ends with no listener
     * callbacks and the receiver stays registered.
     */
    override fun run() {
        bluetoothSocket = try {
            params.device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        } catch (e: IOException) {
            Log.e(TAG, "scanners:nfc:errors: Could not create BluetoothServerSocket:${e.message}")
            null
        }

        if (bluetoothSocket != null) {
            acceptConnectAndRead()
        }
    }

    /**
     * Delivers data after delay milliseconds unless it is interrupted first. Both this thread and
     * takeSenderData take and clear data under the sender's lock, so each held chunk is delivered
     * at most once.
     */
    class TerminatorSender(val listener: ConnectionListener, var data: String, var delay: Int): Thread() {
        override fun run() {
            try {
                sleep(delay.toLong())
                val held = synchronized(this) { data.also { data = "" } }
                if (held.isNotEmpty()) listener.onData(held)
            }
            catch (ignored: InterruptedException) {
            }
            finally {
                // Leaves nothing held after an interrupt.
                data = ""
            }
        }
    }
}
