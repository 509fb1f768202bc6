/*
 * Event with no data; its type alone carries the signal.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventTakePicture implements Serializable {
  private static final long serialVersionUID = -3095650398204888643L;
}
