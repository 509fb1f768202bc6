/*
 * Gson mapping of the "VirtualKeyboard" settings object, holding separate integer sizes for the
 * bottom and side keyboards; each stays 0 if its key is missing.
 */
package com.zalbevel.emulator.custom_views.keyboard.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonSettingsVirtualKeyboard implements Serializable {

  private static final long serialVersionUID = -2607379555558330165L;

  @SerializedName("KeyboardBottomSize")
  public int keyboardBottomSize;

  @SerializedName("KeyboardSideSize")
  public int keyboardSideSize;

}
