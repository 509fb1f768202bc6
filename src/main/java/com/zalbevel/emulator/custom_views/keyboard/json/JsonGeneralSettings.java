/*
 * Gson mapping of the "GeneralSettings" JSON object, grouping the virtual keyboard settings and
 * the custom keyboard settings under their JSON keys.
 */
package com.zalbevel.emulator.custom_views.keyboard.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonGeneralSettings implements Serializable {

  private static final long serialVersionUID = -3837973895020763996L;

  @SerializedName("VirtualKeyboard")
  public JsonSettingsVirtualKeyboard settingsVirtualKeyboard;

  @SerializedName("CustomKeyboard")
  public JsonSettingsCustomKeyboard settingsCustomKeyboard;


}
