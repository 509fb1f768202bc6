/*
 * Gson mapping of one keyboard layout: id and name, background, caps and hidden flags, grid size,
 * style names and a two-dimensional array of JsonKey cells.
 */
package com.zalbevel.emulator.custom_views.keyboard.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonKeyboard implements Serializable {

  private static final long serialVersionUID = 2742154583979846233L;

  @SerializedName("Id")
  public int id;

  @SerializedName("Name")
  public String name;

  @SerializedName("Background")
  public String bgColor;

  @SerializedName("CAPSReversed")
  public boolean capsReversed;

  @SerializedName("Hidden")
  public boolean hidden;

  @SerializedName("Cols")
  public int cols;

  @SerializedName("Rows")
  public int rows;

  @SerializedName("DefaultStyle")
  public String defaultStyle;

  @SerializedName("Style")
  public String style;

  /**
   * A Java array of arrays, so each row can have its own length, independent of Cols or Rows.
   */
  @SerializedName("Keys")
  public JsonKey[][] keys;

}
