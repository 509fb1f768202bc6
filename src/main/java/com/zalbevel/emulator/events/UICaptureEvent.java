/*
 * Immutable event carrying two flags fixed by the constructor: whether capture is recording and
 * whether its log is full.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UICaptureEvent implements Serializable {
  private static final long serialVersionUID = -919600968011718595L;
  private final boolean isRecording;
  private final boolean isLogFull;

  public UICaptureEvent(final boolean isRecording, final boolean isLogFull) {
    this.isRecording = isRecording;
    this.isLogFull = isLogFull;
  }

  public final boolean isLogFull() {
    return this.isLogFull;
  }

  public final boolean isRecording() {
    return this.isRecording;
  }
}
