/*
 * Builds printer command broadcasts for the pairing app and keeps the state needed to repeat a
 * print. The constructor registers a PrinterResponseReceiver for both the response action and the
 * command action, so the receiver sees replies and also the ordered connect command itself.
 * connectToPrinter and sendRetryPrint send the configuration either as a JSON PrinterMain filled
 * by fillPrinterConfig or as separate extras, chosen by config.minSizeA. fillPrinterConfig may arm
 * the receiver's fail-safe timer, which the receiver's checkResponse cancels on any reply.
 * sendRetryPrint stores its arguments so printAgain can send them again.
 */
package app.printer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import logging.Logger2;

import com.google.gson.Gson;
import com.daltevio.library.json.zalbevel.profile.printer.PrinterMain;
import com.obvitro.common.LoggerService;
import com.zalbevel.emulator.configuration.Profile;

import config.ConfigurationManager;

/**
 * Sends printer commands to the Bluetooth pairing app.
 */
public final class PrinterHandler {

    /**
     * Context that can be used to send broadcasts and registering the event receiver.
     */
    public final Context context;

    /**
     * The matching BroadcastReceiver for printer events.
     */
    public final PrinterResponseReceiver receiver;

    /**
     * Read when the handler is constructed; its minSizeA decides between JSON and extra-based
     * commands.
     */
    public final ConfigurationManager config = ConfigurationManager.instance;

    /**
     * Flag if the printer is active. Connect commands are only sent while it is set.
     */
    public boolean printerActive;

    /**
     * The package name of the Bluetooth pairing app.
     */
    public String pairingPackage;

    /**
     * Last timeout chosen by fillPrinterConfig for a Bluetooth printer, in milliseconds; 0 until
     * then.
     */
    public int timeoutMs;

    public Profile profile;

    /**
     * Kept with profile and printMode by sendRetryPrint so printAgain can rebuild the same print
     * command.
     */
    public String printFile;
    public String printText;

    public int printMode;

    // -------------------------------------------------------------------------------------------------------------------------------------
    // initialization
    // -------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new printer handler and registers its response receiver.
     *
     * @param context2 Base context for registering the receiver and send broadcasts.
     */
    public PrinterHandler(final Context context2) {
        context = context2;
        receiver = new PrinterResponseReceiver();

        printerActive = false;
        pairingPackage = "com.zalbevel.bluetooth_pairing";
        timeoutMs = 0;


        // Listening for the command action too lets the receiver notice an ordered connect command
        // that reached it, which it reports as no response.
        IntentFilter intentFilter = new IntentFilter("com.zalbevel.emulator.printer.RESPONSE");
        intentFilter.addAction(ACTION_COMMAND);
        context.registerReceiver(receiver, intentFilter);
    }


    /**
     * Asks the pairing app to connect the printer of a profile.
     *
     * @param profile The profile to be connected.
     */
    public final void connectToPrinter(final Profile profile, final ConnectCallback callback) {
        Logger2.logInfo("PrinterHandler", "printers: connectToPrinter(): " + this.printerActive + ": " + pairingPackage);
        // Nothing is sent and no callback fires while printerActive is false.
        if (printerActive)
        {
            // A null launch intent means the pairing package is not installed or has no launcher
            // entry, so the caller is told the app is missing and no broadcast goes out.
            if (context.getPackageManager().getLaunchIntentForPackage(pairingPackage) == null) {
                final ConnectCallback callback2 = callback;
                callback2.onPairingAppMissing();
            } else {
                final String action = "com.zalbevel.bt_pairing.action.COMMAND";
                Intent intent = new Intent(action);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With minSizeA of 5 or more the whole configuration goes as JSON under action
                // 100; below that the Bluetooth settings go as separate extras under action 1.
                if (config.minSizeA >= 5) {
                    PrinterMain printerMain = new PrinterMain(true);
                    fillPrinterConfig(printerMain, profile, profile.getPrinterType());
                    intent.putExtra("action", 100);
                    intent.putExtra("responseAction", "com.zalbevel.emulator.printer.RESPONSE");
                    intent.putExtra("deviceType", "printers");
                    intent.putExtra("json", new Gson().toJson(printerMain));
                } else {
                    intent.putExtra("action", 1);
                    intent.putExtra("filter", profile.getPrinterBTFilter());
                    intent.putExtra("pin", profile.getPrinterBTPIN());
                    intent.putExtra("deviceType", "printers");

                    intent.putExtra("timeout", profile.getPrinterBTTimeout());

                    intent.putExtra("portAliveTime", profile.getPrinterBTKeepOpenTime());
                    intent.putExtra("responseAction", "com.zalbevel.emulator.printer.RESPONSE");
                    intent.putExtra("deviceMajor", profile.isPrinterDeviceMajor());
                    intent.putExtra("discoveryOn", true);
                    intent.putExtra("unpair", profile.isPrinterUnpairAll());
                    intent.putExtra("showUnpair", profile.isShowUnpairBarcode());
                }
                // Sent ordered so the receiver registered in the constructor also gets it; if it
                // arrives there, onReceive treats it as unanswered and calls onNoResponse.
                context.sendOrderedBroadcast(intent, null);
                callback.onCommandSent();
            }
        }
    }

    /**
     * Fills the connection settings of the given printer type from the profile.
     */
    public final void fillPrinterConfig(PrinterMain printerMain, Profile profile, int printerType)
    {
        // Settings that the Profile getters do not cover, the auto-connect MAC and the USB
        // timeout, are copied from the profile's main printer configuration.
        PrinterMain  printer = profile.getProfileMain().printer;
        // printerType 0 to 4 selects the connection type; any other value leaves connectionType
        // unset but still applies the common fields after the switch.
        switch (printerType) {
            case 0: {
                printerMain.connectionType = "BY_WIFI";
                break;
            }
            case 1: {
                printerMain.connectionType = "BY_SERIAL";
                break;
            }
            case 2: {
                printerMain.connectionType = "BY_VOICE";
                break;
            }
            case 3: {
                printerMain.connectionType = "BY_BLUETOOTH";
                printerMain.printerBluetooth.filter = profile.getPrinterBTFilter();
                printerMain.printerBluetooth.pin =profile. getPrinterBTPIN();
                printerMain.printerBluetooth.timeout = profile.getPrinterBTTimeout();
                printerMain.printerBluetooth.keepPortOpen = profile.getPrinterBTKeepOpenTime();
                printerMain.printerBluetooth.useDeviceMajor = profile.isPrinterDeviceMajor();
                printerMain.printerBluetooth.autoConnectMAC = printer.printerBluetooth.autoConnectMAC;

                boolean connect =false;
                if( printerMain.printerBluetooth.autoConnectMAC !=null)
                {
                    // Drops dots, colons, hyphens and line breaks, then requires exactly twelve
                    // hex digits, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and passes.
                    String x = printerMain.printerBluetooth.autoConnectMAC.replaceAll("[.:-]|\\r|\\n", "");
                    connect   = x.matches("^[0-9a-fA-F]{12}$");
                }

                if (connect) {
                    // Valid MAC address: start the fail safe timeout
                    int counter = printerMain.printerBluetooth.timeout;
                    // Fail-safe delay: a timeout above 5000 gets 5000 added (8000 gives 13000),
                    // otherwise the delay is 9000 (3000 gives 9000). The posted failSafeTimeout
                    // calls onNoResponse unless a response removes it first.
                    if (counter > 5000) {
                        counter += 5000;
                    } else {
                        counter = 9000;
                    }
                    this.timeoutMs = counter;
                    this.receiver.handler.postDelayed(this.receiver.failSafeTimeout, (long) counter);
                    break;
                } else {
                    // Without a valid MAC no timer is armed and timeoutMs just mirrors the
                    // configured timeout.
                    this.timeoutMs = printerMain.printerBluetooth.timeout;
                    break;
                }
            }
            case 4: {
                printerMain.connectionType = "BY_USB";
                printerMain.printerUSB.filter = profile.getPrinterUSBFilter();
                printerMain.printerUSB.autoConnect = profile.isPrinterUSBAutoConnect();
                printerMain.printerUSB.vendorID = profile.getPrinterUSBVendorID();
                printerMain.printerUSB.deviceClass = profile.getPrinterUSBDeviceClass();
                printerMain.printerUSB.timeout = printer.printerUSB.timeout;
                break;
            }
        }
        // Applied for every printer type, after the switch.
        printerMain.emlCameraScanner = false;
        printerMain.on = profile.isPrinterOn();
        printerMain.askPrintAgain = profile.isAskPrintAgain();
    }

    public final void sendRetryPrint(Profile profile, String printFile, String printText, int printertype)
    {
        // Stored before sending so printAgain can repeat this exact request later.
        this.profile = profile;
        this.printFile = printFile;
        this.printText = printText;
        this.printMode = printertype;
        Intent intent = new Intent("com.zalbevel.bt_pairing.action.COMMAND");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra-based form is used only for Bluetooth type 3 with minSizeA below 5; every
        // other combination goes as JSON under action 101, and fillPrinterConfig may arm the
        // fail-safe timer again.
        if (config.minSizeA >= 5 || printertype != 3) {
            PrinterMain printerMain = new PrinterMain(true);
            fillPrinterConfig(printerMain, profile, printertype);
            printerMain.emlPrintFile = printFile;
            printerMain.emlPrintText = printText;

            printerMain.emlCameraScanner = false;
            intent.putExtra("json", new Gson().toJson(printerMain));
            intent.putExtra("action", 101);
        } else {
            intent.putExtra("printFile", printFile);
            intent.putExtra("action", 2);
            intent.putExtra("filter", profile.getPrinterBTFilter());
            intent.putExtra("pin", profile.getPrinterBTPIN());
            intent.putExtra("deviceType", "printers");
            intent.putExtra("timeout", profile.getPrinterBTTimeout());
            intent.putExtra("portAliveTime", profile.getPrinterBTKeepOpenTime());
            intent.putExtra("unpair", profile.isPrinterUnpairAll());
            intent.putExtra("showUnpair", profile.isShowUnpairBarcode());
        }
        intent.putExtra("data", "retryMode");
        intent.putExtra("responseAction", "com.zalbevel.emulator.printer.RESPONSE");
        intent.putExtra("deviceType", "printers");
        // A plain broadcast, not ordered, so the receiver's unanswered-command check in onReceive
        // does not apply to retries.
        this.context.sendBroadcast(intent);
    }


    /**
     * Asks the pairing app to release the printer.
     */
    public final void releasePrinter(boolean force) {
        LoggerService.logVerbose("PrinterHandler", "printers: releasePrinter(): " + printerActive);
        // busy is cleared whether or not a release command is sent, so a later connection status
        // is not swallowed.
        receiver.busy = false;
        // force sends the release even while printerActive is false.
        if (printerActive || force) {
            Intent intent = new Intent("com.zalbevel.bt_pairing.action.COMMAND");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("action", 3);
            intent.putExtra("responseAction", "com.zalbevel.emulator.printer.RESPONSE");
            intent.putExtra("deviceType", "printers");
            this.context.sendBroadcast(intent);
        }
    }

    public final void printAgain() {
        // Does nothing until sendRetryPrint has stored a profile.
        boolean profile2 = this.profile != null;
        Logger2.logInfo("PrinterHandler", "printers: printAgain(): " + profile2);
        if (profile2) {
            sendRetryPrint(this.profile, this.printFile, this.printText, this.printMode);
        }
    }

    private static final String ACTION_COMMAND = "com.zalbevel.bt_pairing.action.COMMAND";
}
