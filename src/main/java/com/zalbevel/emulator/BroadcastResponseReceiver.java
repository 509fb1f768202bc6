/*
 * Turns incoming broadcasts into EventBus events. Nothing is done unless the broadcast has extras
 * and an action, and ConfigurationManager has both its context and strings. A non-empty
 * responseJson extra is handled first and ends processing. Otherwise a repeat filter may drop the
 * broadcast, and then the action decides the route: scanner responses are decoded by response code
 * into specific events, and pairing status becomes connection events. A UIEventBCResponse built
 * along the way is posted last, unless a branch cleared it.
 */
package com.zalbevel.emulator;

import org.greenrobot.eventbus.EventBus;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import logging.Logger2;
import com.google.gson.Gson;
import com.obvitro.common.LoggerService;
import com.obvitro.common.params.ResponseClass;
import com.zalbevel.emulator.configuration.APIErrorMessage;
import com.zalbevel.emulator.events.UIEventBCResponse;
import com.zalbevel.emulator.events.UIEventBluetoothStatus;
import com.zalbevel.emulator.events.UIEventCreateErrorMessage;
import com.zalbevel.emulator.events.UIEventResponseClass;
import com.zalbevel.emulator.events.UIEventScannerConnected;
import com.zalbevel.emulator.events.UIEventScannerType;
import config.ConfigurationManager;

/**
 * Receives scanner responses and Bluetooth status broadcasts and forwards them as UI events.
 */
public final class BroadcastResponseReceiver
    extends BroadcastReceiver
{
    public BroadcastResponseReceiver()
    {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        BaseBundle bundle = intent.getExtras();
        // Broadcasts without extras are ignored, because every path below reads from them.
        if (bundle == null)
        {
            return;
        }

        ConfigurationManager cm = ConfigurationManager.INSTANCE;
        // The action is checked for null here because both routing branches below call equals on
        // it.
        if (cm.context != null && cm.strings != null && (intent.getAction() != null))
        {
            String responseJson = intent.getExtras().getString("responseJson");
            // Once a JSON string is present, the remaining extras are never read, even when
            // parsing fails.
            if (!TextUtils.isEmpty(responseJson))
            {
                // JSON responses are forwarded as a ResponseClass event
                try
                {
                    Logger2.debug("BroadcastReceiverResponse", "scanners: received response: " + responseJson);
                    ResponseClass response = new Gson().fromJson(responseJson, ResponseClass.class);
                    // A null result and a parse exception are both only logged, and no event is
                    // posted.
                    if (response == null)
                    {
                        LoggerService.logError("BroadcastReceiverResponse", "eml: Invalid response: ResponseClass = null");
                    }
                    else
                    {
                        UIEventResponseClass event = new UIEventResponseClass(response);
                        EventBus.getDefault().post(event);
                    }
                }
                catch (Exception e)
                {
                    LoggerService.logError("BroadcastReceiverResponse", "eml: Invalid response: " + e.getMessage());
                }

                return;
            }

            // The count under this key defaults to 1 and is only checked above 1. Each type
            // compares it with its own minimum in the configuration, and reaching that minimum
            // drops the broadcast. For example, type bt with count 3 and minSizeA 3 is dropped,
            // while count 2 goes on. A missing or unknown type never drops.
            int rp = bundle.getInt("N/A", 1);
            if (rp > 1)
            {
                String type = bundle.getString("N/A_type");
                boolean discard = false;
                if (type != null)
                {
                    switch (type)
                    {
                    case "bt":
                        discard = rp >= cm.minSizeA;
                        break;

                    case "bc":
                        discard = rp >= cm.minSizeB;
                        break;

                    case "v":
                        discard = rp >= cm.minSizeC;
                        break;

                    case "c":
                        discard = rp >= cm.minSizeD;
                        break;
                    }
                }

                if (discard)
                {
                    return;
                }
            }

            // A missing responseType defaults to xxx, which reaches the unknown-type branch and
            // posts nothing.
            String responseType = bundle.getString("responseType", "xxx");
            UIEventBCResponse event = null;
            if (intent.getAction().equals("com.zalbevel.emulator.action.RESPONSE"))
            {
                switch (responseType)
                {
                case "scanner":
                    // A missing code reads as -1, which ends in the default case and clears the
                    // event.
                    int response = bundle.getInt("response", -1);

                    // Create the response event
                    event = new UIEventBCResponse(response, bundle.getString("responseType", "xxx"));
                    event.setErrorMessage(bundle.getString("error"));

                    // Determine which scanner event to send
                    LoggerService.logVerbose("BroadcastReceiverResponse", "scanners: createScannerEvent(): " + response);
                    switch (response)
                    {
                    case 1:
                    case 2:
                    case 3:
                        LoggerService.logVerbose("BroadcastReceiverResponse", "scanners: createScannerEvent(): status not important");
                        break;

                    case 4:
                    {
                        // Code 4 broadcasts a command with action 7 and names this receiver's
                        // response action as the reply target, so the answer comes back here as
                        // another broadcast.
                        Intent bcIntent = new Intent();
                        bcIntent.setAction("com.zalbevel.barscanner.action.COMMAND");
                        bcIntent.putExtra("action", 7);
                        bcIntent.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE");
                        context.sendBroadcast(bcIntent);

                        LoggerService.logVerbose("BroadcastReceiverResponse", "scanners: createScannerEvent(): CONFIGURED");
                    }
                    // falls through: a configured scanner is also reported as alive

                    case 10:
                    {
                        // Code 4 also reaches here. Both codes report the data flag as the
                        // connection state, which is false when the extra is absent.
                        LoggerService.logVerbose("BroadcastReceiverResponse", "scanners: createScannerEvent(): ALIVE");
                        boolean connected = bundle.getBoolean("data", false);
                        EventBus.getDefault().post(new UIEventScannerConnected(connected));
                        break;
                    }

                    case 5:
                        event.setData(bundle.getString("data", ""));
                        event.setMessage(bundle.getString("message", ""));
                        event.setType(bundle.getInt("type", 8));
                        // Length defaults to the data's length, so data 12345 with no length extra
                        // gives 5. Data defaults to empty, so the length call never sees null.
                        event.setLength(bundle.getInt("length", event.getData().length()));
                        break;

                    case 7:
                        LoggerService.logVerbose("BroadcastReceiverResponse", "scanners: createScannerEvent(): status not important");
                        break;

                    case 8:
                    {
                        // The type string is null when the data extra is missing, and it is posted
                        // as is.
                        String scannerType = bundle.getString("data");
                        LoggerService.logVerbose("BroadcastReceiverResponse", "scanners: createScannerEvent(): type: " + scannerType);
                        EventBus.getDefault().post(new UIEventScannerType(scannerType));
                        break;
                    }

                    case 12:
                    {
                        LoggerService.logVerbose("BroadcastReceiverResponse", "scanners: createScannerEvent(): LOST_CONNECTION");
                        // A lost connection is reported twice: as a scanner Bluetooth status of
                        // false and as a scanner disconnect.
                        UIEventBluetoothStatus e = new UIEventBluetoothStatus(false);
                        e.setDeviceTypeToScanner();
                        EventBus.getDefault().post(e);
                        EventBus.getDefault().post(new UIEventScannerConnected(false));
                        LoggerService.logVerbose("BroadcastReceiverResponse", "scanners: createScannerEvent(): status not important");
                        break;
                    }

                    case 999:
                    {
                        LoggerService.logError("BroadcastReceiverResponse", "scanners:errors: createScannerEvent(): " + bundle.getString("error"));
                        String errorMessage = bundle.getString("error");
                        // The title comes from configuration string 241. An error dialog event is
                        // posted only when the error text is non-empty, but the generic event is
                        // posted either way.
                        String warning = cm.getString(241);
                        if (errorMessage != null && !errorMessage.isEmpty())
                        {
                            APIErrorMessage msg = new APIErrorMessage(-1, 2, 1, 10, errorMessage, 0);
                            msg.setTitle(warning);
                            Logger2.info("BroadcastReceiverResponse", "eml: UIEventCreateErrorMessage: #1");
                            EventBus.getDefault().post(new UIEventCreateErrorMessage(msg));
                        }
                        break;
                    }

                    default:
                        LoggerService.logWarning("BroadcastReceiverResponse", "scanners:warnings: createScannerEvent(): unknown: " + response);
                        // Clearing the event keeps unknown codes from posting anything.
                        event = null;
                        break;
                    }
                    break;

                default:
                    LoggerService.logError("BroadcastReceiverResponse", "Unknown response type: " + responseType);
                    event = null;
                    break;
                }
            }
            else if (intent.getAction().equals("com.zalbevel.bt_pairing.action.STATUS"))
            {
                // Pairing status posts a Bluetooth status and a scanner connection event with the
                // same flag. The event stays null on this path, so nothing more is posted.
                boolean checked = bundle.getBoolean("data", false);
                LoggerService.logVerbose("BroadcastReceiverResponse", "scanners: onReceive(): CONNECTED: " + checked);
                UIEventBluetoothStatus e = new UIEventBluetoothStatus(checked);
                e.setDeviceTypeToScanner();
                EventBus.getDefault().post(e);
                EventBus.getDefault().post(new UIEventScannerConnected(checked));
            }

            // Broadcasts with any other action arrive here with a null event and post nothing.
            if (event != null)
            {
                EventBus.getDefault().post(event);
            }
        }
    }
}
