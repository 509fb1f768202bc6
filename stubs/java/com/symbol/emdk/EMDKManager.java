// Stands in for the Zebra EMDK's EMDKManager (com.symbol.emdk); only the members the app calls.
package com.symbol.emdk;

import android.content.Context;

public final class EMDKManager {

    public enum FEATURE_TYPE { PROFILE }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);
        void onClosed();
    }

    private EMDKManager() { }

    /** No EMDK service on this device: the request fails and the listener is never opened. */
    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, "EMDK not available");
    }

    public Object getInstance(FEATURE_TYPE type) {
        return null;
    }

    public void release() { }
}
