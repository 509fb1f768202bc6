/*
 * Event pairing a process id with a show-terminal-window flag, both fixed at construction.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventWebViewSwitch implements Serializable {
  private static final long serialVersionUID = -5431524449330607394L;
  private final int mProcess;
  private final boolean mShowTerminalWindow;

  public UIEventWebViewSwitch(final int process, final boolean showTerminal) {
    this.mProcess = process;
    this.mShowTerminalWindow = showTerminal;
  }

  public final int getProcess() {
    return this.mProcess;
  }

  public final boolean isShowTerminalWindow() {
    return this.mShowTerminalWindow;
  }
}
