/*
 * Bluetooth status event. The connected flag is fixed, while the disabled flag and the device type
 * depend on which constructor was used, and the type can later be switched to SCANNER.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventBluetoothStatus implements Serializable {
  private static final long serialVersionUID = -3757100847280617289L;
  private final boolean mConnected;
  private boolean mDisabled;
  private DeviceType mDeviceType;

  /**
   * Leaves mDisabled false and mDeviceType null, so getDeviceType returns null and
   * isBluetoothAdapter is false.
   */
  public UIEventBluetoothStatus(final boolean connected) {
    this.mConnected = connected;
  }

  /**
   * Defaults the type to SCANNER_MANAGER, which setDeviceTypeToScanner can overwrite.
   */
  public UIEventBluetoothStatus(final boolean connected, final boolean disabled) {
    this.mConnected = connected;
    this.mDisabled = disabled;
    this.mDeviceType = DeviceType.SCANNER_MANAGER;
  }

  public final DeviceType getDeviceType() {
    return this.mDeviceType;
  }

  public final boolean isBluetoothAdapter() {
    return this.mDeviceType == DeviceType.BLUETOOTH_ADAPTER;
  }

  public final boolean isConnected() {
    return this.mConnected;
  }

  public final boolean isDisabled() {
    return this.mDisabled;
  }

  public final void setDeviceTypeToScanner() {
    this.mDeviceType = DeviceType.SCANNER;
  }

  public enum DeviceType {
    PRINTER,
    HEADSET,
    SCANNER,
    BLUETOOTH_ADAPTER,
    SCANNER_MANAGER
  }
}
