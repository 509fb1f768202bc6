/*
 * Root object Gson fills from the keyboard JSON. It holds the general settings, three keyboard
 * arrays for the bottom, side and custom keyboards, and a table of styles keyed by name.
 */
package com.zalbevel.emulator.custom_views.keyboard.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class JsonMAIN implements Serializable {

  private static final long serialVersionUID = 7124138891545932382L;

  @SerializedName("GeneralSettings")
  public JsonGeneralSettings settings;
  @SerializedName("VirtualKeyboardBottom")
  public JsonKeyboard[] standardKeyboards;
  @SerializedName("VirtualKeyboardSide")
  public JsonKeyboard[] landscapeStandardKeyboards;
  @SerializedName("CustomKeyboard")
  public JsonKeyboard[] additionalKeyboards;
  /**
   * This JSON key is lower-case, unlike the others, and Gson matches names exactly, so the input
   * must spell it "styles".
   */
  @SerializedName("styles")
  public HashMap<String, JsonStyle> styles;

}
