/*
 * Sends Android intents described by SendIntentMain parameters and registers broadcast receivers
 * that turn incoming intent extras into JSON for a ReceivedDataListener. asyncSendIntent2
 * validates with checkIntentParams, builds a service, activity or broadcast intent and fills it
 * through applyExtras; broadcasts with a positive proGloveDisplayMode may be handed to
 * ProGloveDelayer instead. syncSendIntent2 adds a blocking wait: it starts a ResponseWaiter,
 * sends, and joins it, while a matching JsBroadcastReceiver interrupts that waiter to mark a
 * response. The static receivers list and threads map are shared by all handler instances and
 * matched by action plus the jsonExtras flag, so registerReceiver2 must run before a synchronous
 * send can succeed.
 */
package js.intent;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import logging.Logger2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvitro.common.LoggerService;
import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.service.lua_intent.json.ReceiverIntentMain;
import com.zalbevel.emulator.service.lua_intent.json.SendIntentExtra;
import com.zalbevel.emulator.service.lua_intent.json.SendIntentExtraJS;
import com.zalbevel.emulator.service.lua_intent.json.SendIntentMain;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("LongLogTag")
public final class JsIntentHandler {
    private static final String TAG = "JavaScriptIntentHandler";

    /**
     * Every registered receiver across all handler instances; an entry is identified by its action
     * together with its jsonExtras flag, which is how registration, unregistration and the
     * sync-send lookup all match.
     */
    public static final ArrayList<JsBroadcastReceiver> receivers = new ArrayList<>();
    /**
     * Looper threads that deliver each receiver's broadcasts, keyed by the action concatenated
     * with the jsonExtras flag, e.g. action "scan.DONE" with true gives the key "scan.DONEtrue".
     */
    public static final HashMap<String, HandlerThread> threads = new HashMap<>();
    public final Context context;
    /**
     * Chooses the JSON shape produced by receivers this handler registers and is part of a
     * receiver's identity, so handlers with different values can each register the same action.
     */
    public final boolean jsonExtras;
    /**
     * Handed to each JsBroadcastReceiver when it is registered, so setting it later does not
     * affect receivers that already exist.
     */
    public ReceivedDataListener dataListener;
    /**
     * Set only while syncSendIntent2 waits; static so the static JsBroadcastReceiver can find and
     * interrupt it, which means one wait is tracked at a time.
     */
    public static ResponseWaiter responseWaiter = null;
    /**
     * Created on the first broadcast that has a positive proGloveDisplayMode.
     */
    public ProGloveDelayer proGloveDelayer = null;

    public JsIntentHandler(Context context, boolean jsonExtras) {
        this.context = context;
        this.jsonExtras = jsonExtras;
    }

    /**
     * With a response action and a positive timeout, blocks the calling thread until a matching
     * broadcast arrives or the timeout elapses, returning true only on a response; otherwise it
     * returns the result of the plain send.
     */
    public boolean syncSendIntent2(SendIntentMain params) {
        LoggerService.logVerbose(TAG, "intentHandler: syncSendIntent(): " + params);
        if (params.responseAction != null && !params.responseAction.trim().isEmpty() && params.timeout > 0) {
            boolean receiverFound = false;
            // A response can only be seen by an already registered receiver with the same
            // jsonExtras flag, so without one the send is refused instead of waiting out the whole
            // timeout.
            for (JsBroadcastReceiver r : receivers) {
                if (r.action.equals(params.responseAction) && r.jsonExtras == jsonExtras) {
                    receiverFound = true;
                    break;
                }
            }
            if (!receiverFound) {
                LoggerService.logError(TAG, "intentHandler: did not find receiver: " + params.responseAction);
                return false;
            } else {

                // The waiter starts before sending so a reply that arrives while asyncSendIntent2
                // is still running already finds it and interrupts it.
                responseWaiter = new ResponseWaiter(params.responseAction, params.timeout);
                responseWaiter.start();
                if (asyncSendIntent2(params)) {
                    try {
                        // join returns once the waiter either sleeps the full timeout (responded
                        // false) or is interrupted by a matching receiver (responded true).
                        responseWaiter.join();
                    } catch (InterruptedException ignored) {
                    }
                    boolean responded = responseWaiter.responded;
                    responseWaiter = null;
                    if (responded) {
                        return true;
                    }
                } else {
                    // A failed send ends the waiter's sleep early; its responded flag is not read
                    // and false is returned.
                    responseWaiter.interrupt();
                    responseWaiter = null;
                }
                return false;
            }
        } else {
            // For a send without a wait, an empty JSON object is passed to
            // ZalbeVelApi.INSTANCE.intentSyncResult before sending.
            ZalbeVelApi.INSTANCE.intentSyncResult("{}");
            return asyncSendIntent2(params);
        }
    }

    /**
     * Dispatches on intentType after checkIntentParams has upper-cased it. Returns true for a
     * started service or activity and for every broadcast path, and false on invalid parameters, a
     * target that cannot be resolved, or ActivityNotFoundException.
     */
    public boolean asyncSendIntent2(SendIntentMain params) {
        Logger2.D(TAG, "intents: asyncSendIntent(): " + params);
        if (checkIntentParams(params)) {
            switch (params.intentType) {
                case "SERVICE": {
                    final Intent intent = new Intent(params.action);
                    // A service action must be exactly "package/class", e.g.
                    // "com.example/com.example.Svc" splits into two parts naming the component;
                    // any other form is rejected.
                    final String[] splitFilename = params.action.split("/");
                    if (splitFilename.length == 2) {
                        intent.setComponent(new ComponentName(splitFilename[0], splitFilename[1]));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        applyExtras(intent, params);
                        context.startService(intent);
                        return true;
                    }
                    LoggerService.logError(TAG, "intentHandler: could not find service: " + params.action);
                    return false;
                }
                case "ACTIVITY": {
                    Intent intent;
                    // An action with a slash names an explicit component; without one it is
                    // treated as a package name and its launch intent is used, which is null when
                    // the package has no launcher activity.
                    if (params.action.contains("/")) {
                        intent = new Intent(params.action);
                        final String[] splitFilename = params.action.split("/");
                        intent.setComponent(new ComponentName(splitFilename[0], splitFilename[1]));
                    } else {
                        intent = context.getPackageManager().getLaunchIntentForPackage(params.action);
                    }
                    if (intent != null) {
                        applyExtras(intent, params);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                    LoggerService.logError(TAG, "intentHandler: could not find activity: " + params.action);
                    return false;
                }
                case "BROADCAST": {
                    Intent intent = new Intent(params.action);
                    applyExtras(intent, params);
                    // Added as the responseAction string extra, null when no response action was
                    // given.
                    intent.putExtra("responseAction", params.responseAction);

                    // set target package name (destination)
                    if (!TextUtils.isEmpty(params.toPackage)) {
                        intent.setPackage(params.toPackage);
                    }
                    if (params.hasCategory) {
                        intent.addCategory(params.category);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // When ProGloveDelayer accepts the intent it broadcasts it later itself, so
                    // the immediate sendBroadcast is skipped; rejected intents fall through and
                    // are sent now.
                    if (params.proGloveDisplayMode > 0) {
                        boolean sentToProGlove;

                        if (proGloveDelayer == null) {
                            proGloveDelayer = new ProGloveDelayer(context);
                        }

                        sentToProGlove = proGloveDelayer.sendProGloveIntent(intent, params.proGloveDisplayMode);
                        if (sentToProGlove) {
                            break;
                        }
                    }
                    context.sendBroadcast(intent);
                    break;
                }
            }
            return true;
        } else {
            LoggerService.logError(TAG, "intents: asyncSendIntent(): param errors: " +
                    params);
        }
        return false;
    }

    /**
     * Checks the parameters and normalizes them in place: intentType is trimmed and upper-cased,
     * and each extra's type is upper-cased so the cases in applyExtras match. Numeric values are
     * parsed the same way applyExtras parses them, so bad numbers are caught here instead of
     * there.
     */
    private boolean checkIntentParams(SendIntentMain params) {
        Logger2.D(TAG, "intents: checkIntentParams(): " + params);
        boolean result = true;
        final String error = "intentHandler: intent param error: ";
        if (params.action == null || params.action.trim().isEmpty()) {
            result = false;
            LoggerService.logVerbose(TAG, error + "action");
        } else {
            if (params.intentType != null) {
                // check type
                final String intentType = params.intentType.toUpperCase(Locale.ROOT).trim();
                if (!(intentType.equals("BROADCAST") ||
                        intentType.equals("SERVICE") ||
                        intentType.equals("ACTIVITY"))) {
                    LoggerService.logVerbose(TAG, error + "intentType");
                    return false;
                }
                params.intentType = intentType;
            } else {
                LoggerService.logVerbose(TAG, error + "intentType");
                return false;
            }
            // Only the first failing rule in this chain is reported, so a category error hides a
            // responseAction error and skips the extras checks.
            if (params.hasCategory && params.category == null) {
                result = false;
                LoggerService.logVerbose(TAG, error + "category");
            } else if (params.timeout > 0 && (params.responseAction == null || params.responseAction.trim().isEmpty())) {
                result = false;
                LoggerService.logVerbose(TAG, error + "responseAction");
            } else if (params.extras != null) {
                for (SendIntentExtra extra : params.extras) {
                    // A missing type ends validation without a log message.
                    if (extra.type == null) {
                        result = false;
                        break;
                    } else {

                        if (TextUtils.isEmpty( extra.name)) {
                            result = false;
                            LoggerService.logVerbose(TAG, error + "name");
                            break;
                        } else {
                            extra.type = extra.type.toUpperCase(Locale.ROOT);
                            switch (extra.type) {
                                case "STRING":
                                case "BOOLEAN":
                                    break;
                                case "LONG":
                                    try {
                                        Long.valueOf(extra.value);
                                    } catch (NumberFormatException exception) {
                                        LoggerService.logException(TAG, exception);
                                        result = false;
                                    }
                                    break;
                                case "INTEGER":
                                    try {
                                        Integer.valueOf(extra.value);
                                    } catch (NumberFormatException exception) {
                                        LoggerService.logException(TAG, exception);
                                        result = false;
                                    }
                                    break;
                                case "DOUBLE":

                                    try {
                                        Double.valueOf(extra.value);
                                    } catch (NumberFormatException exception) {
                                        LoggerService.logException(TAG, exception);
                                        result = false;
                                    }
                                    break;
                                case "FLOAT":


                                    try {
                                        Float.valueOf(extra.value);
                                    } catch (NumberFormatException exception) {
                                        LoggerService.logException(TAG, exception);
                                        result = false;
                                    }
                                    break;
                                case "BYTE":

                                    try {
                                        Byte.valueOf(extra.value);
                                    } catch (NumberFormatException exception) {
                                        LoggerService.logException(TAG, exception);
                                        result = false;
                                    }
                                    break;
                                case "CHAR":

                                    try {
                                        // CHAR only needs a non-empty value; its first character
                                        // is used and the rest ignored.
                                        extra.value.charAt(0);
                                    } catch (NumberFormatException | IndexOutOfBoundsException exception) {
                                        LoggerService.logException(TAG, exception);
                                        result = false;
                                    }
                                    break;
                                default:
                                    result = false;
                                    LoggerService.logVerbose(TAG, error + "extras.type: " + extra.type);
                                    break;

                            }
                        }
                    }

                    // A failed value check only breaks out of the switch, so this ends the loop at
                    // the first bad extra.
                    if (!result) {
                        break;
                    }
                }

            } else {
                // A null extras list is rejected, so an intent without extras must carry an empty
                // list.
                result = false;
                LoggerService.logVerbose(TAG, error + "extras");
            }
        }

        return result;
    }

    //-- listeners

    public boolean registerReceiver2(ReceiverIntentMain params) {
        // Registers a receiver for params.action unless one with the same action and jsonExtras
        // flag exists; both cases return true, while a category error or blank action returns
        // false.
        boolean result = false;
        final String error = "intentHandler: receiver param error: ";
        if (params.hasCategory && params.category == null) {
            LoggerService.logVerbose(TAG, error + "category");
        } else if (params.action != null && !params.action.trim().isEmpty()) {

            // register receiver is it's not already
            boolean alreadyRegistered = false;
            // For a duplicate, the first receiver stays as it was, including its listener and
            // category filter; this call's category is not applied.
            for (JsBroadcastReceiver r : receivers) {
                if (r.action.equals(params.action) && r.jsonExtras == jsonExtras) {
                    alreadyRegistered = true;
                    break;
                }
            }

            if (!alreadyRegistered) {
                // create new thread to handle intents
                HandlerThread thread = new HandlerThread(params.action + jsonExtras);
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                // Stored under the same key that unregisterReceiver2 rebuilds from the receiver's
                // action and flag to stop the thread.
                threads.put(params.action + jsonExtras, thread);


                final JsBroadcastReceiver jsBroadcastReceiver = new JsBroadcastReceiver(params.action, jsonExtras, dataListener);
                final IntentFilter intentFilter = new IntentFilter(params.action);
                if (params.hasCategory) {
                    intentFilter.addCategory(params.category);
                }
                // Passing the handler makes the system call onReceive on that thread's looper.
                context.registerReceiver(jsBroadcastReceiver, intentFilter, null, handler);
                receivers.add(jsBroadcastReceiver);
                result = true;
            } else {
                result = true;
            }
            LoggerService.logVerbose(TAG, (alreadyRegistered ?
                    "intentHandler: receiver already registered: " :
                    "intentHandler: Receiver registered correctly: ") + params.action);

        } else {
            LoggerService.logVerbose(TAG, error + "action");
        }
        return result;
    }

    /**
     * Unregisters matching receivers and quits their threads. The value "all" removes every
     * receiver whatever its flag, including those of other handler instances; any other action
     * removes only the first receiver with that action and this handler's jsonExtras.
     */
    public void unregisterReceiver2(String action) {

        Logger2.P(TAG, "intentHandler: unregisterReceiver(): " + action);
        if (action == null) {
            return;
        }
        final boolean removeAll = action.equals("all");
        boolean found = false;
        // Iterates over a copy because entries are removed from receivers inside the loop.
        for (JsBroadcastReceiver r : new ArrayList<>(receivers)) {
            // && binds tighter than ||, so with removeAll every receiver matches.
            if (removeAll || r.action.equals(action) && r.jsonExtras == jsonExtras) {
                Logger2.P(TAG, "intentHandler: unregisterReceiver(): " + r.jsonExtras + ": " + r.action);
                receivers.remove(r);
                context.unregisterReceiver(r);
                HandlerThread thread = threads.remove(r.action + r.jsonExtras);
                if (thread != null) {
                    thread.quit();
                }
                // A specific action returns after its first match; found is set only on the "all"
                // path, so "all" with no receivers logs the warning.
                if (!removeAll) {
                    return;
                }
                found = true;
            }
        }
        if (!found) {
            LoggerService.logWarning(TAG, "intentHandler: receiver not found for unregistering: " + action);
        }
    }

    /**
     * Copies extras into the intent using the upper-case types set by checkIntentParams; other
     * type strings fall to the default case and are skipped. data.extras is read without a null
     * check, so validation must come first. For example type "INTEGER" with value "42" becomes an
     * Integer extra of 42.
     */
    public static void applyExtras(Intent intent, SendIntentMain data) {
        for (SendIntentExtra extra : data.extras) {
            switch (extra.type) {
                case "BOOLEAN":
                    intent.putExtra(extra.name, Boolean.valueOf(extra.value));
                    break;
                case "INTEGER":
                    Integer integer = Integer.valueOf(extra.value);
                    intent.putExtra(extra.name, integer);
                    break;
                case "LONG":
                    Long i = Long.valueOf(extra.value);
                    intent.putExtra(extra.name, i);
                    break;

                case "FLOAT":
                    Float f = Float.valueOf(extra.value);
                    intent.putExtra(extra.name, f);
                    break;

                case "DOUBLE":
                    Double d = Double.valueOf(extra.value);
                    intent.putExtra(extra.name, d);
                    break;

                case "BYTE":
                    Byte b = Byte.valueOf(extra.value);
                    intent.putExtra(extra.name, b);
                    break;

                case "CHAR":
                    Character c = extra.value.charAt(0);
                    intent.putExtra(extra.name, c);
                    break;

                case "STRING":
                    LoggerService.logVerbose(TAG, "intentHandler: setExtras(): string: name//value" + extra.name + "//" + extra.value);
                    intent.putExtra(extra.name, extra.value);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Gets the action name and the JSON-encoded extras of each matching broadcast, called on that
     * receiver's HandlerThread.
     */
    public interface ReceivedDataListener {
        void onReceivedData(String receiverName, String data);
    }

    /**
     * Timer thread whose result is how it ends: an interrupt during the sleep means a response
     * arrived (responded true), and sleeping the full timeout in milliseconds means none did
     * (responded false). syncSendIntent2 reads responded only after join.
     */
    public static final class ResponseWaiter extends Thread {
        public final int timeout;
        public final String responseAction;
        public boolean responded;

        public ResponseWaiter(String responseAction, int timeout) {
            this.timeout = timeout;
            this.responseAction = responseAction;
            responded = false;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                Logger2.D(TAG, "intentHandler: WaitForResponse(): interrupted");
                responded = true;
                return;
            }
            responded = false;
            LoggerService.logWarning(TAG, "intentHandler: WaitForResponse(): timeout");
        }
    }

    /**
     * Turns each matching broadcast's extras into a JSON array and passes it with the action to
     * the listener, after waking a synchronous sender waiting on this action.
     */
    public static final class JsBroadcastReceiver extends BroadcastReceiver {
        public final String action;
        public final ReceivedDataListener dataListener;
        public final boolean jsonExtras;

        public JsBroadcastReceiver(String action, boolean jsonExtras, ReceivedDataListener dataListener) {
            LoggerService.logVerbose(TAG, "intentHandler: JSBroadcastReceiver(): " + action);
            this.action = action;
            this.jsonExtras = jsonExtras;
            this.dataListener = dataListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without exactly this action are ignored.
            if (intent.getAction() != null && intent.getAction().equals(action)) {
                Logger2.P(TAG, "intentHandler: received: #1: " + action);
                String json;
                // JSON mode keeps each value as its original object for Gson; the other mode
                // stores String.valueOf of the value with a lowercase type name, e.g. an Integer 5
                // becomes type "integer" and value "5", and unlisted types keep "n/a".
                if (jsonExtras) {
                    ArrayList<SendIntentExtraJS> extrasJS = new ArrayList<>();
                    // No extras still produces an empty array "[]", and the listener is still
                    // called.
                    if (intent.getExtras() == null) {
                        LoggerService.logWarning(TAG, "intentHandler: received: #2: no extras");
                    } else {
                        for (String key : intent.getExtras().keySet()) {
                            Object obj = intent.getExtras().get(key);
                            SendIntentExtraJS extra = new SendIntentExtraJS();
                            extra.name = key;
                            extra.value = obj;
                            extrasJS.add(extra);
                        }
                    }

                    // The TypeToken subclass gives Gson the generic element type of the list.
                    Type type = new ExtraJsListType().getType();
                    json = new Gson().toJson(extrasJS, type);
                    LoggerService.logVerbose(TAG, "intentHandler: json extrasJS: " + json);

                } else {
                    ArrayList<SendIntentExtra> extrasJS = new ArrayList<>();
                    if (intent.getExtras() == null) {
                        LoggerService.logWarning(TAG, "intentHandler: received: #3: no extras");
                    } else {
                        for (String key : intent.getExtras().keySet()) {
                            Object obj = intent.getExtras().get(key);
                            SendIntentExtra extra = new SendIntentExtra();

                            extra.name = key;
                            extra.type = "n/a";
                            extra.value = String.valueOf(obj);
                            extrasJS.add(extra);
                            // The extra is already in the list, but this sets the type on that
                            // same object, so the list sees the change.
                            if (obj instanceof Boolean)
                                extra.type = "boolean";
                            else if (obj instanceof Integer)
                                extra.type = "integer";
                            else if (obj instanceof Long)
                                extra.type = "long";
                            else if (obj instanceof String)
                                extra.type = "string";
                            else if (obj instanceof Byte)
                                extra.type = "byte";
                            else if (obj instanceof Float)
                                extra.type = "float";
                            else if (obj instanceof Double)
                                extra.type = "double";
                            else if (obj instanceof Character)
                                extra.type = "char";

                        }
                    }

                    Type type = new ExtraListType().getType();
                    json = new Gson().toJson(extrasJS, type);
                    LoggerService.logVerbose(TAG, "intentHandler: json extras: " + json);

                }

                // send to JS script broadcast receiver is listening to
                final ResponseWaiter waiter = responseWaiter;
                // The waiter is woken before the listener runs, and even when no listener is set.
                if (waiter != null && waiter.responseAction.equals(action)) {
                    waiter.interrupt();
                }
                if (dataListener != null) {
                    dataListener.onReceivedData(action, json);
                }
            }
        }

        private static final class ExtraListType extends TypeToken<ArrayList<SendIntentExtra>> {

        }

        private static final class ExtraJsListType extends TypeToken<ArrayList<SendIntentExtraJS>> {
        }
    }

}
