// Stands in for the Zebra EMDK's ProfileManager (com.symbol.emdk).
package com.symbol.emdk;

public final class ProfileManager {

    public enum PROFILE_FLAG { SET }

    private ProfileManager() { }

    public EMDKResults processProfile(String profileName, PROFILE_FLAG flag, String[] extraData) {
        return new EMDKResults(EMDKResults.STATUS_CODE.FEATURE_NOT_SUPPORTED, "EMDK not available");
    }
}
