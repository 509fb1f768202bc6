/*
 * Event naming, by integer id, one error to remove; the id is set once and only read back.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventErrorRemove implements Serializable {
  private static final long serialVersionUID = -6663912598962941373L;
  private int mErrorId;

  public UIEventErrorRemove(final int id) {
    this.mErrorId = id;
  }

  public final int getErrorId() {
    return this.mErrorId;
  }
}
