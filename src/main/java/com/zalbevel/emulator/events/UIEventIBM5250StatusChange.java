/*
 * Event carrying one integer status value, set at construction and returned as is.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventIBM5250StatusChange implements Serializable {
  private static final long serialVersionUID = 5162093511777168243L;
  private int mStatus;

  public UIEventIBM5250StatusChange(final int status) {
    this.mStatus = status;
  }

  public final int getStatus() {
    return this.mStatus;
  }
}
