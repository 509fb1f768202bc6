/*
 * Device connection event. Device type and connected state are fixed at construction, while a
 * sub-type, a no-device-selected answer and a configuration error flag can be added afterward.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventDeviceConnected implements Serializable {
  private static final long serialVersionUID = -755255632433873315L;
  private final boolean connected;
  private final String deviceType;
  private String subType;
  /**
   * Boxed Boolean so that "not yet set" (null) is distinct from an explicit false.
   */
  private Boolean noDeviceSelected;
  private boolean mConfigurationError;

  public UIEventDeviceConnected(final String deviceType, final boolean connected) {
    this.deviceType = deviceType;
    this.connected = connected;
    this.noDeviceSelected = null;
    this.mConfigurationError = false;
  }

  public final String getDeviceType() {
    return this.deviceType;
  }

  public final boolean isConfigurationError() {
    return this.mConfigurationError;
  }

  public final boolean isConnected() {
    return this.connected;
  }

  /**
   * Treats null like false, so this is true only after setNoDeviceSelected(TRUE).
   */
  public final boolean isNoDeviceSelected() {
    return this.noDeviceSelected != null && this.noDeviceSelected;
  }

  /**
   * One-way flag: the class offers no call that clears it again.
   */
  public final void markConfigurationError() {
    this.mConfigurationError = true;
  }

  public final void setNoDeviceSelected(final Boolean result) {
    this.noDeviceSelected = result;
  }

  public final void setSubType(final String subType) {
    this.subType = subType;
  }
}
