/*
 * Wraps one APIErrorMessage as an event; getError returns the same reference the constructor
 * received.
 */
package com.zalbevel.emulator.events;

import com.zalbevel.emulator.configuration.APIErrorMessage;

import java.io.Serializable;

public class UIEventCreateErrorMessage implements Serializable {
  private static final long serialVersionUID = -894476793885520632L;
  private APIErrorMessage mError;

  public UIEventCreateErrorMessage(final APIErrorMessage error) {
    this.mError = error;
  }

  public final APIErrorMessage getError() {
    return this.mError;
  }
}
