/*
 * Turns printer broadcasts into PrinterCallback and PrinterStatusListener calls. onReceive parses
 * the responseJson of a response action into a ResponseClass and passes printer responses to
 * checkResponse; an ordered printer command that reaches it is reported as no response.
 * checkResponse first cancels the fail-safe timer armed on handler, then switches on the status
 * code. busy links two codes: 1054 sets it, so the next connection status 1000 is handled as the
 * end of a reconnect rather than as a plain change.
 */
package app.printer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import logging.Logger2;

import com.google.gson.Gson;
import com.obvitro.common.LoggerService;
import com.obvitro.common.params.ResponseClass;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.service.ZalbeVelService;

import hosts.PrinterStatusListener;

/**
 * Processes printer responses received as broadcasts, as well as ordered printer commands that got no answer from the pairing app.
 */
public final class PrinterResponseReceiver extends BroadcastReceiver {

    private static final String TAG = "BroadcastReceiverPrinter";

    /**
     * Instance of the Emulator service.
     */
    public final ZalbeVelService service = ZalbeVelService.instance;

    /**
     * Posted with a delay by PrinterHandler.fillPrinterConfig and removed by checkResponse; if it
     * runs, no response came in time, and it reports onNoResponse to the current callback, doing
     * nothing when none is set.
     */
    public final Runnable failSafeTimeout = new Runnable() {
        @Override
        public void run() {


            if (callback != null) {
                final String key = TAG;
                final String message = "printers: Printer fail safe Runnable executed";
                LoggerService.logVerbose(key, message);
                callback.onNoResponse();
            }
        }
    };


    /**
     * The callback for passing events.
     */
    public PrinterCallback callback = null;

    /**
     * Flag to signal that the connection attempt must be ignored until next result.
     */
    public boolean busy = false;

    /**
     * Main-looper handler shared with PrinterHandler for the fail-safe timer, so the timer runs on
     * the main thread, the same thread that runs onReceive for a receiver registered without a
     * handler.
     */
    final public Handler handler;

    // -------------------------------------------------------------------------------------------------------------------------------------
    // initialization
    // -------------------------------------------------------------------------------------------------------------------------------------

    public PrinterResponseReceiver() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    // -------------------------------------------------------------------------------------------------------------------------------------
    // response
    // -------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Processes a single printer response.
     *
     * @param response The contained response of an event.
     */
    public final void checkResponse(final ResponseClass response)
    {
        final String key = TAG;
        final String message = "printers: checkResponse(): " + response.status + " / " + response.subType;
        Logger2.logDebug(key, message);

        final Handler handler1 = handler;
        final Runnable failSafe = failSafeTimeout;
        // Any response, including an unknown code, cancels the pending fail-safe so onNoResponse
        // is not reported after a reply.
        handler1.removeCallbacks(failSafe);

        switch (response.status) {
            case 1000: {
                // Connection status change.
                Logger2.logInfo(TAG, "printers: CONNECTION_STATUS: " + response.deviceType + ": " + response.boolean1);
                // The status listener hears every connection change, even while busy or with no
                // callback set.
                if (service.printerStatusListener != null) {
                    if (response.boolean1) {
                        service.printerStatusListener.onPrinterConnected(response.data1, response.data2);
                    } else {
                        service.printerStatusListener.onPrinterDisconnected(response.data1, response.data2);
                    }
                }

                final PrinterCallback callback2 = callback;
                if (callback2 == null) {
                    break;
                }
                // While busy after code 1054, a connected status ends the reconnect silently; a
                // disconnected one is reported as onServiceUnavailable instead of a connection
                // change.
                if (busy && response.boolean1) {
                    busy = false;
                    break;
                }

                if (busy) {
                    callback2.onServiceUnavailable();
                } else {
                    boolean status = response.boolean1;
                    callback2.onConnectionChanged(status);
                }
                // Every path past the null-callback check clears busy, so it covers one connection
                // status; without a callback busy stays set.
                busy = false;
                break;
            }
            // Three different error codes share onPrinterError; the code itself only appears in
            // the log.
            case 1001:
            case 1004:
            case 1005: {
                // Printer errors
                Logger2.logInfo(TAG, "printers: PRINTER_ERROR: " + response.status + ": " + response.freeText);

                final PrinterCallback callback1 = callback;
                if (callback1 == null) {
                    break;
                }

                callback1.onPrinterError();
                break;
            }

            // Code 1002 goes to onServiceUnavailable, the same callback a disconnect during a
            // reconnect gets in the 1000 branch.
            case 1002: {
                // Service unavailable.
                Logger2.logInfo(TAG, "printers: SERVICE_UNAVAILABLE");

                final PrinterCallback callback4 = callback;
                if (callback4 == null) {
                    break;
                }

                callback4.onServiceUnavailable();
                break;
            }

            case 1003: {
                // No default printer was specified.
                Logger2.logInfo(TAG, "printers: NO_DEVICE_SELECTED: " + response.deviceType);

                final PrinterCallback callback7 = callback;
                if (callback7 == null) {
                    break;
                }

                callback7.onNoDeviceSelected();
                break;
            }
            case 1006: {
                // Disconnection notice from the printer.
                Logger2.logInfo(TAG, "printers: DEVICE_DISCONNECTED");

                final PrinterCallback callback8 = callback;
                if (callback8 == null) {
                    break;
                }

                callback8.onDeviceDisconnected();
                break;
            }

            // A finished print goes only to the status listener, with int1 and data1; the callback
            // is not told.
            case 1008: {
                final PrinterStatusListener monitor = service.printerStatusListener;
                if (monitor != null) {
                    monitor.onPrintOK(response.int1, response.data1);

                    break;
                }

                break;
            }

            case 1054: {
                // Set busy: the next successful connection status is ignored
                busy = true;

                final PrinterStatusListener monitor1 = service.printerStatusListener;
                if (monitor1 != null) {
                    // The reconnect notice passes data2 and data3, unlike the connection status,
                    // which passes data1 and data2.
                    monitor1.onReconnectingPrinter(response.data2, response.data3);
                }
                break;
            }

            default: {
                // Unknown response code
                final String key1 = TAG;
                final StringBuilder sb = new StringBuilder();
                String tmp = "printers: unknown printer response: ";
                sb.append(tmp);
                sb.append(response.status);
                tmp = " / ";
                sb.append(tmp);
                sb.append(response.subType);
                final String message1 = sb.toString();
                LoggerService.logWarning(key1, message1);
                break;
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------------------
    // callback
    // -------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Receives printer responses and ordered printer commands that no receiver answered.
     *
     * @param context The receiver context
     * @param intent  Intent to process
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Intents without extras or without an action are ignored, with no log and no callback.
        final BaseBundle bundle = intent.getExtras();

        // Check if an expected intent has been received
        if (intent.getAction() != null && bundle != null) {
            if (!intent.getAction().equals("com.zalbevel.emulator.printer.RESPONSE")) {
                // An ordered printer command reached this receiver without an answer from the pairing app
                if (isOrderedBroadcast() && intent.getAction().equals("com.zalbevel.bt_pairing.action.COMMAND")) {
                    // deviceType defaults to a non-matching string when absent, so only printer
                    // commands count; the isOrderedBroadcast check keeps the plain retry and
                    // release broadcasts from being taken as unanswered.
                    if (bundle.getString("deviceType", "xxx").equals("printers")) {
                        final ZalbeVelApi instance1 = ZalbeVelApi.INSTANCE;
                        final String key1 = TAG;
                        final String message1 = "printers: No response from BT Pairing for Printer request";
                        instance1.logInfo(key1, message1);

                        final PrinterCallback callback1 = callback;
                        if (callback1 != null) {
                            callback1.onNoResponse();
                        }
                    }
                }
                // Commands and other actions stop here; only the response action goes on to
                // parsing.
                return;
            }

            // Load data and try to extract the reply message
            final String responseJson = bundle.getString("responseJson");
            // A null or empty responseJson is ignored without a log.
            if (!TextUtils.isEmpty(responseJson)) {

                // Check validity
                try {
                    final String key = TAG;
                    final String message = "printers: received response: " + responseJson;
                    Logger2.logDebug(key, message);

                    // Gson may return null, handled below; malformed JSON throws and is logged in
                    // the catch.
                    final ResponseClass responseClass1 = new Gson().fromJson(responseJson, ResponseClass.class);
                    if (responseClass1 == null) {
                        final String key2 = TAG;
                        final String message3 = "printers: Invalid response: ResponseClass = null";
                        LoggerService.logError(key2, message3);
                    } else if (responseClass1.deviceType.equals("printers")) {
                        final ResponseClass response = responseClass1;
                        checkResponse(response);
                    }
                    return;

                } catch (final Exception exception) {
                    final String message2 = exception.getMessage();
                    final String key3 = TAG;
                    final StringBuilder sb1 = new StringBuilder();
                    final String tmp2 = "printers: Invalid response: ";
                    sb1.append(tmp2);
                    sb1.append(message2);
                    final String message4 = sb1.toString();
                    LoggerService.logError(key3, message4);
                    return;
                }
            }
        }
    }
}
