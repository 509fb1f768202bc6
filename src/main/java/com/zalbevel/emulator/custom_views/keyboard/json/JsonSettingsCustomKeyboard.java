/*
 * Gson mapping of the "CustomKeyboard" settings object, which carries only a KeyboardSize integer
 * that stays 0 when the key is absent.
 */
package com.zalbevel.emulator.custom_views.keyboard.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonSettingsCustomKeyboard implements Serializable {

  private static final long serialVersionUID = -1686466018647343306L;

  @SerializedName("KeyboardSize")
  public int keyboardSize;

}
