// Stands in for the Zebra EMDK's EMDKResults (com.symbol.emdk).
package com.symbol.emdk;

public final class EMDKResults {

    public enum STATUS_CODE { SUCCESS, FAILURE, CHECK_XML, FEATURE_NOT_SUPPORTED }

    public final STATUS_CODE statusCode;
    private final String statusString;

    public EMDKResults(STATUS_CODE statusCode, String statusString) {
        this.statusCode = statusCode;
        this.statusString = statusString;
    }

    public String getStatusString() {
        return statusString;
    }
}
