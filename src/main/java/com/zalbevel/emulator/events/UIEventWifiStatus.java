/*
 * Event carrying one integer signal strength, set at construction and returned unchanged by
 * getStrength.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventWifiStatus implements Serializable {
  private static final long serialVersionUID = -2974051482010947652L;
  private int mStrength;

  public UIEventWifiStatus(final int strength) {
    this.mStrength = strength;
  }

  public final int getStrength() {
    return this.mStrength;
  }
}
