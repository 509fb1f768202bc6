/*
 * Passes one ResponseClass object along as an event; getResponse returns the reference the
 * constructor received.
 */
package com.zalbevel.emulator.events;

import com.obvitro.common.params.ResponseClass;

import java.io.Serializable;

public class UIEventResponseClass implements Serializable {
  private static final long serialVersionUID = 4288430042140783618L;
  private final ResponseClass mResponse;

  public UIEventResponseClass(final ResponseClass mResponse) {
    this.mResponse = mResponse;
  }

  public final ResponseClass getResponse() {
    return this.mResponse;
  }
}
