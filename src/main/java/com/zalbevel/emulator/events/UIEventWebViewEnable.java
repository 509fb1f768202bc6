/*
 * Immutable event pairing a process id with a swipeable flag, both fixed by the constructor.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventWebViewEnable implements Serializable {
  private static final long serialVersionUID = -4081171277415342240L;
  private final int processId;
  private final boolean swipeable;

  public UIEventWebViewEnable(final int processId, final boolean swipeable) {
    this.processId = processId;
    this.swipeable = swipeable;
  }

  public final int getProcessId() {
    return this.processId;
  }

  public final boolean isSwipeable() {
    return this.swipeable;
  }
}
