// Stand-in for the Honeywell OS service SDK's HonOSException (the SDK is not served): an error code and its message.
package com.honeywell.osservice.sdk;

public class HonOSException extends Exception {
    private final int errorCode;

    public HonOSException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
