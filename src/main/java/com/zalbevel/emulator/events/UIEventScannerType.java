/*
 * Event naming the scanner type as a string that is never null.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventScannerType implements Serializable {
  private static final long serialVersionUID = 5307432069485491767L;
  private final String mScannerType;

  public UIEventScannerType(final String type) {
    // A null type becomes "undefined", so isCamera can call equals safely. The match with "camera"
    // is exact and case-sensitive.
    this.mScannerType = type == null ? "undefined" : type;
  }

  public final String getScannerType() {
    return this.mScannerType;
  }

  public final boolean isCamera() {
    return this.mScannerType.equals("camera");
  }
}
