/*
 * Message display event holding text, type, size and an auto-close value, all set by the
 * constructor.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventShowMessage implements Serializable {
  private static final long serialVersionUID = 1973679428647696882L;
  private String mMessage;
  private int mSize;
  private int mProcess;
  private int mType;
  private int mAutoClose;

  /**
   * Note the parameter order: type comes before size. The process starts at -1 and nothing in this
   * class changes it.
   */
  public UIEventShowMessage(final String mMessage, final int mType, final int mSize, final int mAutoClose) {
    this.mMessage = mMessage;
    this.mType = mType;
    this.mSize = mSize;
    this.mAutoClose = mAutoClose;
    this.mProcess = -1;
  }

  public final int getAutoClose() {
    return this.mAutoClose;
  }

  public final String getMessage() {
    return this.mMessage;
  }

  public final int getProcess() {
    return this.mProcess;
  }

  public final int getType() {
    return this.mType;
  }
}
