// Stands in for Zebra DataWedge (com.symbol.datawedge) and for scanner apps that deliver scans by broadcast.
package stubs.companion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the DataWedge API intents (com.symbol.datawedge.api.ACTION) from its own profile table, one
 * internal imager, and sends scans the way DataWedge's intent output or a scanner app would.
 */
public final class DataWedgeStandIn extends BroadcastReceiver {

    private static final String API = "com.symbol.datawedge.api.";
    private static final String RESULT_ACTION = API + "RESULT_ACTION";
    private static final String NOTIFICATION_ACTION = API + "NOTIFICATION_ACTION";
    private static final String SCANNER = "INTERNAL_IMAGER";

    private static DataWedgeStandIn instance;

    /** Profile name to its last SET_CONFIG bundle. */
    public final Map<String, Bundle> profiles = new LinkedHashMap<>();
    private final Context context;
    private String notifiedApp;
    private boolean scannerEnabled = true;
    /** False: the configured scanner never reports its status, as when none is in reach. */
    public boolean scannerAnswers = true;

    private DataWedgeStandIn(Context context) {
        this.context = context;
    }

    public static synchronized DataWedgeStandIn register(Context context) {
        if (instance == null) {
            instance = new DataWedgeStandIn(context.getApplicationContext());
            instance.context.registerReceiver(instance, new IntentFilter(API + "ACTION"));
        }
        return instance;
    }

    public static synchronized void unregister() {
        if (instance != null) {
            instance.context.unregisterReceiver(instance);
            instance = null;
        }
    }

    @Override
    public void onReceive(Context ctx, Intent request) {
        Bundle extras = request.getExtras();
        if (extras == null) return;
        for (String key : extras.keySet()) {
            if (key.startsWith(API)) handle(key.substring(API.length()), extras.get(key), request);
        }
    }

    private void handle(String command, Object value, Intent request) {
        Intent result = new Intent(RESULT_ACTION);
        switch (command) {
            case "GET_DATAWEDGE_STATUS":
                result.putExtra(API + "RESULT_GET_DATAWEDGE_STATUS", "ENABLED");
                context.sendBroadcast(result);
                return;
            case "GET_VERSION_INFO": {
                Bundle info = new Bundle();
                info.putString("DATAWEDGE", "8.2.1");
                info.putString("BARCODE_SCANNING", "28.0.0");
                info.putString("DECODER_LIBRARY", "30.0.0");
                result.putExtra(API + "RESULT_GET_VERSION_INFO", info);
                context.sendBroadcast(result);
                return;
            }
            case "ENUMERATE_SCANNERS": {
                Bundle scanner = new Bundle();
                scanner.putInt("SCANNER_INDEX", 0);
                scanner.putString("SCANNER_NAME", "2D Barcode Imager");
                scanner.putString("SCANNER_IDENTIFIER", SCANNER);
                scanner.putBoolean("SCANNER_CONNECTION_STATE", true);
                ArrayList<Bundle> scanners = new ArrayList<>();
                scanners.add(scanner);
                result.putExtra(API + "RESULT_ENUMERATE_SCANNERS", scanners);
                context.sendBroadcast(result);
                return;
            }
            case "GET_PROFILES_LIST":
                result.putExtra(API + "RESULT_GET_PROFILES_LIST", profiles.keySet().toArray(new String[0]));
                context.sendBroadcast(result);
                return;
            case "GET_CONFIG": {
                String name = ((Bundle) value).getString("PROFILE_NAME");
                Bundle stored = profiles.get(name);
                Bundle config = new Bundle();
                config.putString("PROFILE_NAME", name);
                if (stored != null) {
                    config.putParcelableArrayList("APP_LIST", toList(stored.getParcelableArray("APP_LIST")));
                    config.putParcelableArrayList("PLUGIN_CONFIG", stored.getParcelableArrayList("PLUGIN_CONFIG"));
                }
                result.putExtra(API + "RESULT_GET_CONFIG", config);
                context.sendBroadcast(result);
                return;
            }
            case "SET_CONFIG": {
                Bundle config = (Bundle) value;
                String name = config.getString("PROFILE_NAME");
                boolean known = profiles.containsKey(name);
                boolean ok = known || !"UPDATE".equals(config.getString("CONFIG_MODE"));
                if (ok) merge(name, config);
                reply(request, command, ok, ok ? "" : "PROFILE_NOT_FOUND", name);
                if (ok && "true".equals(config.getString("PROFILE_ENABLED")) && notifiedApp != null && scannerAnswers) {
                    notifyScannerStatus(name, "WAITING");
                }
                return;
            }
            case "DELETE_PROFILE":
                for (String name : (String[]) value) profiles.remove(name);
                reply(request, command, true, "", "");
                return;
            case "ENABLE_DATAWEDGE":
                reply(request, command, true, "", "");
                return;
            case "REGISTER_FOR_NOTIFICATION":
                notifiedApp = ((Bundle) value).getString(API + "APPLICATION_NAME");
                return;
            case "UNREGISTER_FOR_NOTIFICATION":
                notifiedApp = null;
                return;
            case "SCANNER_INPUT_PLUGIN":
                scannerEnabled = "ENABLE_PLUGIN".equals(value);
                return;
            default:
        }
    }

    private static ArrayList<Parcelable> toList(Parcelable[] items) {
        ArrayList<Parcelable> list = new ArrayList<>();
        if (items != null) for (Parcelable p : items) list.add(p);
        return list;
    }

    /** A created profile is kept whole; an update replaces the plugins it names. */
    private void merge(String name, Bundle config) {
        Bundle stored = profiles.get(name);
        if (stored == null) {
            profiles.put(name, config);
            return;
        }
        if (config.containsKey("APP_LIST")) stored.putParcelableArray("APP_LIST", config.getParcelableArray("APP_LIST"));
        Bundle plugin = config.getBundle("PLUGIN_CONFIG");
        if (plugin != null) {
            ArrayList<Bundle> plugins = stored.getParcelableArrayList("PLUGIN_CONFIG");
            if (plugins == null) plugins = new ArrayList<>();
            plugins.removeIf(p -> plugin.getString("PLUGIN_NAME").equals(p.getString("PLUGIN_NAME")));
            plugins.add(plugin);
            stored.putParcelableArrayList("PLUGIN_CONFIG", plugins);
        }
    }

    private void reply(Intent request, String command, boolean ok, String resultCode, String profileName) {
        if (!"true".equals(request.getStringExtra("SEND_RESULT"))) return;
        Intent result = new Intent(RESULT_ACTION);
        result.putExtra("COMMAND", API + command);
        result.putExtra("COMMAND_IDENTIFIER", request.getStringExtra("COMMAND_IDENTIFIER"));
        result.putExtra("RESULT", ok ? "SUCCESS" : "FAILURE");
        Bundle info = new Bundle();
        info.putString("PROFILE_NAME", profileName);
        info.putString("RESULT_CODE", resultCode);
        result.putExtra("RESULT_INFO", info);
        context.sendBroadcast(result);
    }

    private void notifyScannerStatus(String profileName, String status) {
        Bundle notification = new Bundle();
        notification.putString("NOTIFICATION_TYPE", "SCANNER_STATUS");
        notification.putString("STATUS", status);
        notification.putString("PROFILE_NAME", profileName);
        notification.putString("SCANNER_IDENTIFIER", SCANNER);
        Intent intent = new Intent(NOTIFICATION_ACTION);
        intent.putExtra(API + "NOTIFICATION", notification);
        context.sendBroadcast(intent);
    }

    /** The INTENT plugin parameters of a profile, or null. */
    public Bundle intentOutput(String profileName) {
        Bundle stored = profiles.get(profileName);
        ArrayList<Bundle> plugins = stored == null ? null : stored.getParcelableArrayList("PLUGIN_CONFIG");
        if (plugins != null) {
            for (Bundle p : plugins) if ("INTENT".equals(p.getString("PLUGIN_NAME"))) return p.getBundle("PARAM_LIST");
        }
        return null;
    }

    /** A scan read by DataWedge, sent through the intent output of the given profile. */
    public boolean scan(String profileName, String data, String labelType) {
        Bundle output = intentOutput(profileName);
        if (output == null || !scannerEnabled) return false;
        Intent intent = new Intent(output.getString("intent_action"));
        String category = output.getString("intent_category");
        if (category != null && !category.isEmpty()) intent.addCategory(category);
        intent.putExtra("com.symbol.datawedge.data_string", data);
        intent.putExtra("com.symbol.datawedge.label_type", labelType);
        context.sendBroadcast(intent);
        return true;
    }

    /** A scan from a scanner app that broadcasts its reads (generic intent wedge, ProGlove Connect, ...). */
    public static void sendIntentScan(Context context, String action, String category, String dataExtra, String data,
                                      String codeTypeExtra, String codeType) {
        Intent intent = new Intent(action);
        if (category != null && !category.isEmpty()) intent.addCategory(category);
        intent.putExtra(dataExtra, data);
        if (codeTypeExtra != null) intent.putExtra(codeTypeExtra, codeType);
        context.sendBroadcast(intent);
    }
}
