/*
 * Event carrying a font name and size, set only by the constructor and read back through getters.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventChangeFont implements Serializable {
  private static final long serialVersionUID = 7854611842381535346L;
  private String mFontName;
  private int mFontSize;

  public UIEventChangeFont(final String mFontName, final int mFontSize) {
    this.mFontName = mFontName;
    this.mFontSize = mFontSize;
  }

  public final String getFontName() {
    return this.mFontName;
  }

  public final int getFontSize() {
    return this.mFontSize;
  }
}
