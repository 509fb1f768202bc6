/*
 * Web view event for one process, holding two string parameters and flags for running JavaScript
 * and returning a value. Only the load-content flag can change after construction.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventWebViewEvent implements Serializable {
  private static final long serialVersionUID = -8268947875039113184L;
  private final int mProcess;
  private final String mParam1;
  private final String mParam2;
  private final boolean mReturnValue;
  private final boolean mExecuteJavaScript;
  private boolean mLoadContent;

  /**
   * The argument order differs from the field order: executeJavaScript comes before returnValue,
   * so swapping the arguments silently flips both flags.
   */
  public UIEventWebViewEvent(final int process, final String param1, final String param2, final boolean executeJavaScript, final boolean returnValue) {
    this.mProcess = process;
    this.mParam1 = param1;
    this.mParam2 = param2;
    this.mReturnValue = returnValue;
    this.mExecuteJavaScript = executeJavaScript;
  }

  public final String getParam1() {
    return this.mParam1;
  }

  public final String getParam2() {
    return this.mParam2;
  }

  public final int getProcess() {
    return this.mProcess;
  }

  public final boolean isExecuteJavaScript() {
    return this.mExecuteJavaScript;
  }

  public final boolean isLoadContent() {
    return this.mLoadContent;
  }

  public final boolean isReturnValue() {
    return this.mReturnValue;
  }

  /**
   * The flag starts false, and once marked it stays true.
   */
  public final void markLoadContent() {
    this.mLoadContent = true;
  }
}
