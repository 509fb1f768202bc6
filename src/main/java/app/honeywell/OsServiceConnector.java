/*
 * Owns the binding to the OS service and is shared through a static instance. Bind outcomes are
 * posted to the main looper and delivered to the OsCallback registered under a string key, and
 * that key is then dropped. A second handler routes service results to ResultCallback entries by
 * key and keeps an entry while its status is inProgress. getSerialNumber sends a JSON-RPC request
 * through an ExecuteTask, blocks for the Bundle, and turns nonzero codes and JSON-RPC errors into
 * HonOSException.
 */
package app.honeywell;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.honeywell.osservice.sdk.HonOSException;

import java.util.HashMap;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import json.bundle.JsonBundleParser;
import app.osservice.IOSCallbackStub;
import app.osservice.IOSService;

// Holds the connection to the Honeywell OS service and dispatches results to registered listeners
public final class OsServiceConnector {
    // base class for async OS service calls; results are delivered through set()
    public abstract static class RpcTask extends FutureTask<Bundle> {
        public final IOSService service;
        /**
         * Handed to the service with each call; its task field leads back to this task so the
         * callback side can complete it.
         */
        public final ResponseHolder response = new ResponseHolder();

        public final class ResponseHolder extends IOSCallbackStub {
            public final RpcTask task = RpcTask.this;
        }

        /**
         * A static route to the protected set(), so code outside the subclass can complete a task
         * with a result Bundle.
         */
        public static void complete(RpcTask task, Bundle result) { task.set(result); }

        public RpcTask(IOSService service) {
            // the callable is never run, the result is set directly
            super(new ThrowingCallable());
            this.service = service;
        }
    }
    // Shared instance
    public static OsServiceConnector instance;
    // Application context
    public final Context context;
    /**
     * Created on the first submit and reused for later binds and for unbind.
     */
    public ServiceConnectionImpl connection;
    /**
     * Set on connect and cleared on disconnect; getSerialNumber refuses to run while it is null.
     */
    public IOSService binder;
    // Track connection state
    public boolean connected;
    // Pending callbacks by key
    public final HashMap<String, OsCallback> listeners = new HashMap<>();
    /**
     * Result callbacks by key; dispatchHandler removes an entry when a status other than
     * inProgress arrives.
     */
    public final HashMap<String, ResultCallback> callbacks = new HashMap<>();
    // Handler for connection results posted on the main looper
    public final Handler handler;
    // Handler for service results routed to the callbacks by key
    public final Handler dispatchHandler;

    public OsServiceConnector(Context context) {
        Handler.Callback listenerCallback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(final Message message){
                // Takes the same monitor that submit holds while registering, so a result is not
                // handled halfway through a registration.
                synchronized (OsServiceConnector.this) {
                Bundle bundle = (Bundle) message.obj;
                String key = bundle.getString("keyListener");
                String msg = bundle.getString("keyMessage");
                OsCallback cb = listeners.get(key);
                if (cb != null) {
                    // 0 means connected and 1 means failure with msg; any other code calls neither
                    // callback but still drops the key.
                    switch (message.what) {
                        case 0: cb.onSuccess(); break;
                        case 1: cb.onError(msg); break;
                    }
                }
                // Release cb hashmap entry
                listeners.remove(key);
                // The key is removed whether or not a callback existed, so later messages for the
                // same key find nothing; the return tells Handler whether the message was
                // consumed.
                return cb != null;
                }
            }
        };
        Handler.Callback dispatchCallback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(final Message message){
                Bundle bundle = (Bundle) message.obj;
                String key = bundle.getString("keyOSSDKCallback");
                bundle.remove("keyOSSDKCallback");
                ResultCallback cb = callbacks.get(key);
                if (cb != null) {
                    Log.d("OSSDK_".concat("e"), "handleMessage callback: " + bundle.getString("status"));
                    cb.onSuccess();
                    // inProgress keeps the entry for later messages; any other status, including a
                    // missing one, ends it.
                    if (!"inProgress".equals(bundle.getString("status")))
                        callbacks.remove(key);
                }
                return cb != null;
            }
        };
        // Both handlers deliver on the main looper, so callbacks run on the main thread whichever
        // thread posts.
        handler = new Handler(Looper.getMainLooper(), listenerCallback);
        dispatchHandler = new Handler(Looper.getMainLooper(), dispatchCallback);
        // Store reference to global app context
        this.context = context.getApplicationContext();
    }
    public final void unbind() {
        context.unbindService(connection);
        // Clears only the flag; binder stays set and no listener is notified.
        connected = false;
    }

    // Post result to pending listener handler
    public final void postResult(int what, String key, String errorMessage) {
        // errorMessage is null for success results.
        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("keyListener", key);
        bundle.putString("keyMessage", errorMessage);
        message.obj = bundle;
        handler.sendMessage(message);
    }

    public final Object getSerialNumber() throws HonOSException {
        // Checks the binder as well as the flag, since unbind clears the flag but not the binder.
        if (!this.connected || this.binder == null) {
            throw new HonOSException(10001, "HoneywellOSService not connected");
        }
        JSONObject jsonObject = new JSONObject();
        new JSONObject();
        String request;
        try {
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", "DEVICE.getSerialNumber");
            jsonObject.put("params", JSONObject.NULL);
            jsonObject.put("id", 6000);
            request = jsonObject.toString();
        } catch (JSONException e) {
            Log.d("a", e.getMessage());
            request = null;
        }

        Log.d("OSSDK_".concat("e"), "execute");
        ExecuteTask executeTask = new ExecuteTask(binder, request);
        // execute may already complete the task with an error code; otherwise the result must
        // arrive through the response holder.
        executeTask.execute();

        Bundle response;
        try {
            // Blocks the calling thread with no timeout; the cancel in finally has no effect on a
            // task that is already done.
            response = executeTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            throw new HonOSException(10001, e.getMessage());
        } finally {
            executeTask.cancel(true);
        }

        // getInt gives 0 for a missing key, so a response without returnValue counts as success.
        int result = response.getInt("returnValue");
        if (result != 0) {
            String message;
            // Example: 10002 throws with code 10002 and "Parameters invalid"; an unlisted code
            // such as 42 keeps its code but gets an empty message.
            switch (result) {
                case 10001:
                    message = "HoneywellOSService not connected";
                    break;
                case 10002:
                    message = "Parameters invalid";
                    break;
                case 10003:
                    message = "No permission to call this method";
                    break;
                case 10004:
                    message = "Response format error";
                    break;
                case 10005:
                    message = "Module name invalid";
                    break;
                case 10006:
                    message = "Method ID invalid";
                    break;
                case 10007:
                    message = "Sub service not connected";
                    break;
                default:
                    message = "";
            }
            throw new HonOSException(result, message);
        }

        String jsonRPCResponse = response.getString("jsonRPCResponse");
        // A missing or empty response string is reported as a format error, 10004.
        if (TextUtils.isEmpty(jsonRPCResponse)) {
            throw new HonOSException(10004, "Response format error");
        }
        JsonBundleParser parserResponse = new JsonBundleParser();
        try {
            JSONObject responseObject = (JSONObject) new JSONTokener(jsonRPCResponse).nextValue();
            // A present, non-null result takes the success branch; otherwise the error member is
            // parsed.
            if (!responseObject.isNull("result")) {
                parserResponse.hasResult = true;
                parserResponse.result = JsonBundleParser.parseBundle(responseObject, "result");
            } else {
                parserResponse.hasResult = false;
                parserResponse.error = JsonBundleParser.parseBundle(responseObject, "error");
            }
        } catch (JSONException e) {
            // Parse failures fall through to the hasResult check below.
            e.printStackTrace();
        }
        if (!parserResponse.hasResult) {
            Bundle errorParams = parserResponse.error;
            // An error object carrying both code and message is rethrown with those values; any
            // other error shape becomes 10004.
            if (errorParams != null && errorParams.containsKey("code") && errorParams.containsKey("message")) {
                throw new HonOSException(errorParams.getInt("code"), errorParams.getString("message"));
            }
            throw new HonOSException(10004, "Response format error");
        }
        Bundle resultParams = parserResponse.result;
        if (resultParams == null) {
            throw new HonOSException(10004, "Response format error");
        }
        resultParams.remove("status");
        // status is removed first; the serial number comes back as whatever type the Bundle holds,
        // or null if it is absent.
        return resultParams.get("serialNumber");
    }
}
