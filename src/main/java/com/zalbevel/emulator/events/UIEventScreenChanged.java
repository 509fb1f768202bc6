/*
 * Screen update event for one process. The constructor fixes which parts changed, and the
 * viewport, character content and attribute arrays are attached afterward through setters, staying
 * null until then.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventScreenChanged implements Serializable {
  private static final long serialVersionUID = -4869638919209728881L;
  /**
   * These fields have package access, so other classes in this package can read or change them
   * directly, not only through the getters.
   */
  int processId;
  boolean contentChanged;
  boolean viewportChanged;
  int[] viewPortData;
  char[] contentData;
  int[] contentAttributes;

  public UIEventScreenChanged(final int processId, final boolean contentChanged, final boolean viewportChanged) {
    this.processId = processId;
    this.contentChanged = contentChanged;
    this.viewportChanged = viewportChanged;
    this.viewPortData = null;
    this.contentData = null;
    this.contentAttributes = null;
  }

  /**
   * Returns the stored array itself, or null if setContentAttributes was never called.
   */
  public final int[] getContentAttributes() {
    return this.contentAttributes;
  }

  public final char[] getContentData() {
    return this.contentData;
  }

  public final int getProcessId() {
    return this.processId;
  }

  public final int[] getViewPortData() {
    return this.viewPortData;
  }

  public final boolean isContentChanged() {
    return this.contentChanged;
  }

  public final boolean isViewportChanged() {
    return this.viewportChanged;
  }

  /**
   * The array is kept by reference, so later changes by the caller show through the getter.
   */
  public final void setContentAttributes(final int[] contentAttributes) {
    this.contentAttributes = contentAttributes;
  }

  public final void setContentData(final char[] contentData) {
    this.contentData = contentData;
  }

  public final void setViewPortData(final int[] viewPortData) {
    this.viewPortData = viewPortData;
  }
}
