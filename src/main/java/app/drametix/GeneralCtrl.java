/*
 * Gets the device serial number from the com.drametix.dmservice service through a shared
 * ServiceConnector and returns the result, or an error, as a Bundle with errorCode and errorMsg
 * keys. A GeneralCtrl must be constructed first: that stores the application context, creates the
 * connector once and checks once whether the package is installed. getDeviceSerialNumber then
 * binds if needed and waits up to 3 seconds, registers the request with a 30 second TimeoutTask,
 * calls the service and finishes the request. All state is static, so every instance shares one
 * context, connector, status and service.
 */
package app.drametix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import service.ServiceConnector;
import service.TimeoutTask;

import aidl.GeneralCtrlAidl;

/**
 * Wraps calls to the GeneralCtrlAidl service of the com.drametix.dmservice package.
 */
public final class GeneralCtrl {

    /**
     * Each construction replaces this; getDeviceSerialNumber reads it and the connector, so it
     * must not be called before a GeneralCtrl exists.
     */
    public static Context appContext;
    /**
     * -1 means not yet checked, 1 means com.drametix.dmservice is installed, and 0 means it is not.
     * The value is shared by all instances.
     */
    public static int status = -1;
    /**
     * The result depends on this being non-null at call time; while it is null every call returns
     * error code 1.
     */
    public static GeneralCtrlAidl service;
    public static ServiceConnector connector;

    public GeneralCtrl(Context context) {
        appContext = context.getApplicationContext();
        // The connector is created only on the first construction; later instances reuse it along
        // with its bind and request state.
        if (connector == null) {
            connector = new ServiceConnector(appContext, new BindCallback());
        }
        // The package scan runs only while status is -1. Afterwards status is 0 or 1, so later
        // constructions skip the scan.
        if (status == -1 && status == -1) {
            // Flag 0 asks for the installed apps with no extra data; the loop stops at the first
            // exact package-name match.
            List<ApplicationInfo> packages = appContext.getPackageManager().getInstalledApplications(0);
            boolean found = false;
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("com.drametix.dmservice")) {
                    found = true;
                    break;
                }
            }
            if (found) {
                Log.i("DrametixSDK", "GeneralCtrl, package com.drametix.dmservice is found.");
                status = 1;
            } else {
                Log.e("DrametixSDK", "GeneralCtrl, package com.drametix.dmservice is not found");
                status = 0;
            }
        }
    }

    /**
     * Can block the calling thread for about 3 seconds while binding, so it is meant for
     * background threads.
     */
    public static Bundle getDeviceSerialNumber() {
        // Binding is skipped when called from the main thread
        boolean onMainThread = false;
        // The exception is thrown and caught locally, only printing a stack trace and setting the
        // flag; the request and the service call below still run with whatever service is already
        // set.
        try {
            Context context = appContext;
            Looper looper = Looper.myLooper();
            if (looper != null && looper == context.getMainLooper()) {
                throw new IllegalStateException("calling this from your main thread can lead to deadlock");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onMainThread = true;
        }
        if (!onMainThread) {
            connector.ensureStarted();
            ReentrantLock bindLock = connector.bindLock;
            bindLock.lock();
            try {
            // connected is checked while bindLock is held, so only one caller at a time decides
            // whether to bind.
            if (connector.connected) {
                Log.d("USDK.SrvHdlr", "Service has bound and connected");
            } else {
                boolean canBind;
                Context serviceContext = connector.context;
                try {
                    Looper looper = Looper.myLooper();
                    // Same main-thread test, this time against the connector's own context; if it
                    // throws, canBind is false and no bind is tried.
                    if (looper != null && looper == serviceContext.getMainLooper()) {
                        throw new IllegalStateException("calling this from your main thread can lead to deadlock");
                    }
                    canBind = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    canBind = false;
                }
                if (canBind) {
                    try {
                        Intent intent = connector.serviceIntent;
                        Object[] args = new Object[2];
                        args[0] = intent.getPackage();
                        args[1] = intent.getComponent() != null ? intent.getComponent().toShortString() : intent.getAction();
                        Log.i("USDK.SrvHdlr", String.format("Binding %s - %s", args));
                        // BIND_AUTO_CREATE starts the service if needed; when bindService returns
                        // false the wait is skipped.
                        boolean bound = serviceContext.bindService(intent, connector.serviceConnection, Context.BIND_AUTO_CREATE);
                        Log.d("USDK.SrvHdlr", "Locker wait for 3 sec.");
                        if (bound) {
                            // A timeout and a connection signal are treated alike here; the
                            // service null check below decides the result.
                            connector.bindCondition.await(3L, TimeUnit.SECONDS);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            } finally {
                bindLock.unlock();
            }
        }
        // Registers the request and schedules its timeout
        connector.ensureStarted();
        ReentrantLock requestLock = connector.requestLock;
        requestLock.lock();
        // This millisecond timestamp identifies the request in pendingRequests, in the TimeoutTask
        // that runs 30 seconds later, and in finishRequest at the end.
        long requestTime = System.currentTimeMillis();
        connector.pendingRequests.add(requestTime);
        connector.handler.postDelayed(new TimeoutTask(connector, requestTime), 30000L);
        requestLock.unlock();
        // returning a result...
        Bundle resultBundle;
        if (service != null) {
            try {
                Bundle bundle = service.getSerialNumber();
                // The result first takes the service's errorCode and errorMsg (0 and null if
                // absent). putAll then copies every key of the service bundle, so its other keys
                // travel along. A null bundle throws here and becomes error code 1.
                final Bundle serialBundle = createErrorBundle(bundle.getInt("errorCode"), bundle.getString("errorMsg"));
                serialBundle.putAll(bundle);
                resultBundle = serialBundle;
            } catch (Exception e) {
                e.printStackTrace();
                String errorMsg = String.format("GeneralCtrlAidl.getDeviceSerialNumber exception: %s", e.getMessage());
                resultBundle = createErrorBundle(1, errorMsg);
            }
        } else {
            resultBundle = createErrorBundle(1, "GeneralCtrlAidl is null.");
        }
        // Reached on both the success and the error paths, so the timestamp registered above is
        // finished before returning.
        connector.finishRequest(requestTime);
        return resultBundle;
    }

    /**
     * Sets both keys every time; code 1 is the value this class uses for its own failures.
     */
    public static Bundle createErrorBundle(int errorCode, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMsg", errorMsg);
        return bundle;
    }

}
