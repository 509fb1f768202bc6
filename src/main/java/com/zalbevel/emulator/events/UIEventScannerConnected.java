/*
 * Event carrying a single scanner-connected flag, fixed at construction.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventScannerConnected implements Serializable {
  private static final long serialVersionUID = -1859034499303286646L;
  private final boolean scannerConnected;

  public UIEventScannerConnected(final boolean scannerConnected) {
    this.scannerConnected = scannerConnected;
  }
}
