/*
 * One cell of a keyboard grid as Gson fills it from JSON. Besides the raw fields, it turns the hex
 * ScanCode string into an int and merges its own style name with an inherited one.
 */
package com.zalbevel.emulator.custom_views.keyboard.json;

import com.google.gson.annotations.SerializedName;
import com.zalbevel.coreapi.ZalbeVelApi;

import java.io.Serializable;

public class JsonKey implements Serializable {

  private static final long serialVersionUID = 1590620163737188220L;

  @SerializedName("Style")
  public String style;

  /**
   * The JSON key ScanCode lands in keyCode as a hex string, which getScanCodeValue parses.
   */
  @SerializedName("ScanCode")
  public String keyCode;

  @SerializedName("Label")
  public String label;

  @SerializedName("HexLabel")
  public String hexLabel;

  @SerializedName("Icon")
  public int icon;

  @SerializedName("ColSpan")
  public int colSpan;

  /**
   * Parses ScanCode as hexadecimal, so "1C" gives 28. A null, empty or non-hex value throws
   * NumberFormatException, which is logged and yields 0, the same result as a real "00".
   */
  public final int getScanCodeValue() {
    try {
      return Integer.parseInt(keyCode, 16);
    } catch (NumberFormatException ne) {
      ZalbeVelApi.INSTANCE.logInfo("ZalbeVelKeyboard", "Cannot convert ScanCode: " + keyCode);
    }
    return 0;
  }

  /**
   * Returns the parent style when the key has none, and the key's own style when the parent is
   * null. Equal styles collapse to one. Otherwise combineStyles puts the key's style first, so
   * "bold" with parent "red" gives "bold,red", while false keeps only "bold".
   */
  public final String resolveStyle(String parentStyle, boolean combineStyles) {
    if (style == null) {
      return parentStyle;
    }
    if (parentStyle != null) {
      if (parentStyle.equals(style)) {
        return style;
      } else {
        if (combineStyles) {
          return style + "," + parentStyle;
        } else {
          return style;
        }
      }
    }
    return style;
  }
}
