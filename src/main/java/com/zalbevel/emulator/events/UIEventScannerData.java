/*
 * Scanned data event that stamps its creation time, so receivers can tell how old a scan is.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventScannerData implements Serializable {
  private static final long serialVersionUID = 3691670145250402092L;
  private final int mType;
  private final long mTimeStamp;
  private final String mData;

  public UIEventScannerData(final String data, final int type) {
    this.mType = type;
    this.mTimeStamp = System.currentTimeMillis();
    // Null data becomes an empty string, so getData never returns null.
    this.mData = data == null ? "" : data;
  }

  public final String getData() {
    return this.mData;
  }

  public final int getType() {
    return this.mType;
  }

  /**
   * Measured against the wall clock: created at 1000 ms and read at 1250 ms gives 250. A clock
   * change in between shifts the result and can make it negative.
   */
  public final long getAgeMillis() {
    return System.currentTimeMillis() - this.mTimeStamp;
  }
}
