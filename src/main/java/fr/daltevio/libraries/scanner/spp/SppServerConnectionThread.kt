/*
 * Runs an RFCOMM server on its own thread. It either accepts connections directly on a server
 * socket or binds to a socket foreground service that reports back through ServiceCallback. In
 * direct mode, acceptConnectAndRead loops over accept with a timeout and reads chunks from the
 * connected socket into handleData, which can hold unterminated chunks in a TerminatorSender
 * before calling the listener. isConnectionOK is the shared stop flag: closeConnection clears it
 * and closes the streams, and a broadcast caught by TerminateReceiver closes the connection or
 * stops the service. The constructor registers that receiver, so ConnectionParams must be fully
 * set first.
 */
package fr.daltevio.libraries.scanner.spp

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import fr.daltevio.libraries.scanner.SocketForegroundService2
import fr.daltevio.libraries.scanner.SppScanner
import fr.daltevio.libraries.scanner.json.SPPModeConfig
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

@SuppressLint("MissingPermission")
class SppServerConnectionThread(val params: SppServerConnectionThread.Companion.ConnectionParams) : Thread() {

    private var bluetoothSocket: BluetoothSocket? = null
    private var serverSocket: BluetoothServerSocket? = null
    private var outputStream: OutputStream? = null
    /**
     * Starts true; closeConnection is the only place that clears it, and once it is false the
     * accept loop exits and read errors stop being logged.
     */
    private var isConnectionOK = true
    /**
     * Counts reconnects after a lost connection; it is reset to 0 whenever a newly accepted socket
     * reports connected.
     */
    private var retryCount = 0
    /**
     * Written by this thread, ServiceCallback and TerminateReceiver; ServiceCallback forwards data
     * only while it is set.
     */
    internal var connectedDevice : BluetoothDevice? = null

    /**
     * Fixed at construction: buffering is used only when terminatorWait is positive and
     * terminators is non-null.
     */
    private val useTerminator: Boolean =
        params.config.terminatorWait > 0 && params.config.terminators != null
    private var terminator = ""
    /**
     * The pending delayed send of an unterminated chunk, if any; handleData replaces it or clears
     * it.
     */
    private var terminatorSender: TerminatorSender? = null

    /**
     * Non-null only in foreground mode after the service binds; TerminateReceiver chooses its
     * shutdown path by it.
     */
    private var socketForegroundService: SocketForegroundService2? = null

    private val terminateReceiver: fr.daltevio.libraries.scanner.spp.TerminateReceiver = TerminateReceiver()
    /**
     * Starts true because init registers the receiver. The synchronized unregister clears the flag
     * first, so the receiver is unregistered at most once even when run and closeConnection both
     * call it.
     */
    private var receiverRegistered = true

    init {
        // Registered before start(), so a terminate broadcast can reach the thread from
        // construction on.
        registerReceiverInit();
        if (useTerminator) {
            // "/0D" and "/0A" in the configuration stand for CR and LF
            terminator = params.config.terminators!!
                .replace("/0D", "\r", true)
                .replace("/0A", "\n", true)
        }
    }

    @Synchronized
    private fun unregisterTerminateReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false
            params.context.unregisterReceiver(terminateReceiver)
        }
    }

    private fun registerReceiverInit(): Unit {
        params.context.registerReceiver(
            terminateReceiver,
            fr.daltevio.libraries.scanner.spp.TerminateReceiver.intentFilter
        )
    }

    /**
     * Closes the previous stream and socket before each accept, ignoring their errors. A null
     * accept retries at once, and an IOException, including an accept timeout, retries up to a
     * limit. Once a client connects, its device is reported and chunks are read until the socket
     * drops or a read fails. The outer loop then ends after that one client.
     */
    private fun acceptConnectAndRead(socket: BluetoothServerSocket) {
        Log.d(TAG, "scanners:spp: acceptConnectAndRead()")
        var i = 0;
        while (isConnectionOK) {
            try {
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                }
                outputStream = null
                try {
                    bluetoothSocket?.close()
                } catch (e: IOException) {
                }
                bluetoothSocket = socket.accept(TIMEOUT)
                if (bluetoothSocket == null) {
                    continue
                }
            } catch (e: IOException) {
                // The post-increment compares first, so failures with i from 0 to 11111 retry
                // (11112 retries), and the next failure force-closes and leaves the loop.
                if (i++ <= 11111) {
                    Log.d(TAG, "scanners:spp: acceptConnectAndRead(): continue");
                    continue
                } else {
                    closeConnection(true)
                    break
                }
            }
            val client = bluetoothSocket ?: break
            try {
                Log.i(TAG, "scanners:spp: socket connected")
                connectedDevice = client.remoteDevice
                params.listener.onConnected(connectedDevice!!.address, connectedDevice!!.name ?: "")
                if (client.isConnected) {
                    // The reset happens only when the socket reports connected, so each fresh
                    // client restores the full ten retries.
                    retryCount = 0
                    try {
                        outputStream = client.outputStream
                    } catch (e: IOException) {
                    }
                }
                while (bluetoothSocket?.isConnected == true) {
                    // A null chunk, from a read error or end of stream, ends reading for this
                    // client.
                    val data = receiveData(bluetoothSocket ?: break) ?: break
                    handleData(data)
                }
            } catch (e: IOException) {
                Log.e(TAG, "scanners:spp: Could not connect/read socket: " + e.message)
                e.printStackTrace()
            }
            // One client per pass: the loop exits once reading ends, whether or not an exception
            // was caught.
            break
        }

        if (isConnectionOK) { // means disconnection
            params.listener.onDisconnected(connectedDevice!!.address, connectedDevice!!.name ?: "")
            // retryCount 0 to 9 recurse into a new accept, and each nested call handles its own
            // disconnect; the eleventh lost connection skips the retry. After a nested call
            // returns, this level still calls closeConnection(true).
            if (retryCount++ < 10) {
                Log.d(TAG, "scanners:spp: lost connection, retrying...")
                acceptConnectAndRead(socket)
            }
            Log.d(TAG, "scanners:spp: acceptConnectAndRead(): closeConnection()");
            closeConnection(true)
        }
        Log.d(TAG, "scanners:spp: acceptConnectAndRead(): END");
    }

    /**
     * Binding callback for foreground mode; the same ServiceCallback instance is handed to the
     * service each time it connects.
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        val serviceCallback =  ServiceCallback(this@SppServerConnectionThread)

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Log.i(TAG, "scanners:spp: onServiceConnected(): SocketForegroundService()")
            socketForegroundService = SocketForegroundService2.SocketForegroundServiceStub.asInterface(service)

            socketForegroundService?.setDeviceListener(serviceCallback)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            socketForegroundService = null
        }
    }


    // foreground mode handling ///////////////////////////////////////
    private fun foregroundMode() {
        Log.d(TAG, "scanners:spp: foregroundMode()")

        // Bind to the socket foreground service
        val intent = Intent("fr.daltevio.libraries.scanner.SOCKET_FOREGROUND_SERVICE")
        // setPackage limits the implicit intent to this app's own package.
        intent.setPackage(params.context.packageName)
        // BIND_AUTO_CREATE is not passed, so this bind does not create the service itself. run
        // returns right after this call, ending the thread.
        params.context.bindService(intent, mServiceConnection, Context.BIND_IMPORTANT);
    }


    /**
     * With terminators "/0D/0A" (CR LF): a chunk "12" is held for terminatorWait ms and then sent
     * alone. If "34\r\n" arrives first, "1234" is sent and the pending sender is cancelled. The
     * last terminator in the chunk is cut.
     */
    internal fun handleData(data: String) {
        var dataNew = data
        if (useTerminator) {
            // A chunk without the terminator is merged with any pending chunk and rescheduled with
            // a fresh full delay.
            if (!dataNew.contains(terminator)) {
                if (terminatorSender != null && terminatorSender!!.isAlive) {
                    // Holding the sender's lock makes the merge and interrupt atomic against its
                    // run(), which sends and clears data under the same lock; if it has already
                    // sent, data is empty and nothing is repeated.
                    synchronized(terminatorSender!!) {
                        dataNew = terminatorSender!!.data + dataNew
                        terminatorSender!!.interrupt()
                    }
                }
                terminatorSender = TerminatorSender(
                    params.listener,
                    dataNew,
                    params.config.terminatorWait
                ).apply { start() };
                return;
            }

            // No isAlive check is needed here: a sender that already fired has cleared its data to
            // empty.
            if (terminatorSender != null) {
                synchronized(terminatorSender!!) {
                    dataNew = terminatorSender!!.data + dataNew;
                    terminatorSender!!.interrupt()
                }
                terminatorSender = null
            }

            // Only the last occurrence is cut: "a\r\nb\r\n" becomes "a\r\nb", and "a\r\nb" becomes
            // "ab", since text after the terminator is kept.
            val end = dataNew.lastIndexOf(terminator)
            dataNew = dataNew.substring(0, end) + dataNew.substring(end + terminator.length)
        }
        // Without terminators, every chunk is passed through unchanged.
        params.listener.onData(dataNew)
    }

    /**
     * Returns whatever a single read yields, up to 2048 bytes, so one scan can arrive split across
     * chunks. At end of stream read returns -1, the String constructor throws, and the result is
     * null.
     */
    private fun receiveData(socket: BluetoothSocket): String? {
        return try {
            val buffer = ByteArray(2048)
            val bytes = socket.inputStream.read(buffer)
            String(buffer, 0, bytes)
        } catch (e: Exception) {
            // Errors raised during shutdown, after isConnectionOK is cleared, are not logged.
            if (isConnectionOK) {
                Log.e(TAG, "scanners:spp: read: " + currentThread().id + ": " + e.message)
                e.printStackTrace()
            }
            null;
        }
    }

    /**
     * Runs once unless forced; a forced call repeats the cleanup even after the flag is cleared.
     * Only the unforced path unregisters the receiver here; after forced calls from the accept
     * loop, run unregisters it instead.
     */
    fun closeConnection(force: Boolean) {
        if (isConnectionOK || force) {
            isConnectionOK = false
            if (!force) {
                unregisterTerminateReceiver()
            }
            if (null != outputStream) {
                try {
                    outputStream!!.close()
                } catch (e: Exception) {
                }
                outputStream = null
            }
            if (null != bluetoothSocket) {
                try {
                    bluetoothSocket!!.close()
                } catch (e: IOException) {
                }
                bluetoothSocket = null
            }
            if (null != serverSocket) {
                // The server socket is closed and dropped only while
                // SppScanner.bluetoothServerSocket is null, so a socket taken from there stays
                // open.
                if (SppScanner.bluetoothServerSocket == null) {
                    try {
                        serverSocket!!.close()
                    } catch (e: IOException) {
                    }
                    serverSocket = null
                }
            }
        }
    }

    override fun run() {
        var socket: BluetoothServerSocket? = null

        // Foreground mode only binds and returns, and the terminate receiver stays registered in
        // that case.
        if (params.useForegroundService) {
            foregroundMode()
        } else {
            // Reuses SppScanner.bluetoothServerSocket when it is set; otherwise it opens a
            // listening RFCOMM socket named with TAG. If that open fails, socket stays null and
            // the accept loop is skipped.
            if (SppScanner.bluetoothServerSocket == null) {
                try {
                    Log.d(
                        TAG,
                        "scanners:spp: starting Rfcomm listener: " + params.uuid,
                    )
                    socket = params.adapter
                        .listenUsingRfcommWithServiceRecord(TAG, params.uuid)
                } catch (e: IOException) {
                    Log.e(TAG, "scanners:spp:errors: Could not create BluetoothServerSocket:" + e.message)
                }
            } else {
                socket = SppScanner.bluetoothServerSocket
            }

            serverSocket = socket

            if (socket != null) {
                acceptConnectAndRead(socket)
            }
            // Reached when the accept loop ends or when no socket could be obtained.
            unregisterTerminateReceiver()
        }
    }

    /**
     * Sends data to the listener after delay ms unless it is interrupted; while it sleeps,
     * handleData may read and extend data under the instance lock.
     */
    class TerminatorSender(
        val listener: ConnectionListener,
        var data: String,
        var delay: Int) : Thread(), Runnable {

        override fun run() {
            try {
                Thread.sleep(delay.toLong());
                synchronized(this) {
                    // Covers an interrupt that lands after the sleep ends but before the lock is
                    // taken.
                    if (!isInterrupted) listener.onData(data)
                    data = ""
                }
            } catch (e: InterruptedException) {
            } finally {
                // Also clears data on interrupt, so a late merge in handleData adds nothing stale.
                data = "";
            }
        }
    }

    /**
     * Without a bound service, closes the connection unforced, which also unregisters this
     * receiver; with one, it stops the service's thread and unbinds.
     */
    inner class TerminateReceiver : fr.daltevio.libraries.scanner.spp.TerminateReceiver() {
        override fun terminate() {
            super.terminate();
            when (socketForegroundService) {
                null -> closeConnection(false)
                else -> {
                    socketForegroundService?.stopThread()
                    socketForegroundService = null
                    params.context.unbindService(mServiceConnection)
                }
            }
            connectedDevice = null
        }
    }

    interface ConnectionListener {
        fun onConnected(mac: String, name: String)
        fun onData(data: String)
        fun onDisconnected(mac: String, name: String)
    }

    companion object {
        private val TAG = SppServerConnectionThread::class.java.simpleName
        /**
         * Accept timeout in milliseconds; each expiry raises IOException and counts toward the
         * retry limit.
         */
        private const val TIMEOUT = 13999;

        /**
         * Every lateinit field must be set before SppServerConnectionThread is constructed, because its
         * init reads config and context.
         */
        class ConnectionParams {
            lateinit var listener: ConnectionListener
            lateinit var adapter: BluetoothAdapter
            lateinit var uuid: UUID
            lateinit var config: SPPModeConfig
            lateinit var context: Context
            /**
             * When false, run opens the server socket and runs the accept loop on this thread.
             */
            var useForegroundService: Boolean = false
        }
    }

}
