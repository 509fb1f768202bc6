/*
 * Result of loading a profile. It holds a numeric result, scanner liveness and package, SDK
 * availability and an optional error message, and is built with defaults and then filled through
 * setters and markScannerAlive.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventProfileLoaded implements Serializable {
  private static final long serialVersionUID = -355288794515676801L;
  private int mResult;
  private boolean mScannerAlive;
  private String mScannerPkg;
  private String mErrorMsg;
  private boolean mScannerSDKAvailable;
  private String mSSIConfigFile;
  private String mSSIScannerPkg;

  /**
   * Starts with result 0, an empty scanner package, both scanner flags false, and the SSI fields
   * and error message null.
   */
  public UIEventProfileLoaded() {
    this.mResult = 0;
    this.mScannerAlive = false;
    this.mScannerSDKAvailable = false;
    this.mScannerPkg = "";
    this.mSSIConfigFile = null;
    this.mSSIScannerPkg = null;
  }

  public final String getErrorMsg() {
    return this.mErrorMsg;
  }

  public final int getResult() {
    return this.mResult;
  }

  public final String getScannerPkg() {
    return this.mScannerPkg;
  }

  /**
   * A null or empty message both count as no error.
   */
  public final boolean hasErrorMsg() {
    return this.mErrorMsg != null && this.mErrorMsg.length() > 0;
  }

  public final boolean isScannerAlive() {
    return this.mScannerAlive;
  }

  public final boolean isScannerSDKAvailable() {
    return this.mScannerSDKAvailable;
  }

  public final void setErrorMsg(final String errorMessage) {
    this.mErrorMsg = errorMessage;
  }

  public final void setResult(final int result) {
    this.mResult = result;
  }

  public final void setScannerPkg(final String scannerPkg) {
    this.mScannerPkg = scannerPkg;
  }

  /**
   * One-way flag: no call here sets it back to false.
   */
  public final void markScannerAlive() {
    this.mScannerAlive = true;
  }
}
