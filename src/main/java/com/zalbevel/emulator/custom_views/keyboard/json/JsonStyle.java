/*
 * Gson mapping of one named style entry: text and background colour strings, two sizes and a font
 * name.
 */
package com.zalbevel.emulator.custom_views.keyboard.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonStyle implements Serializable {

  private static final long serialVersionUID = -606761505220993289L;

  @SerializedName("TextColor")
  public String textColor;

  @SerializedName("BgColor")
  public String bgColor;

  /**
   * Boxed Integer, unlike the int fields elsewhere, so a missing size stays null and can be told
   * apart from 0.
   */
  @SerializedName("LabelSize")
  public Integer labelSize;

  @SerializedName("CharSize")
  public Integer charSize;

  @SerializedName("Font")
  public String fontName;

}
