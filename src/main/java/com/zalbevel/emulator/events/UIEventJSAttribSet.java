/*
 * Event with no data; receivers can react only to its type.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventJSAttribSet implements Serializable {
  private static final long serialVersionUID = 4749020560062777998L;
}
