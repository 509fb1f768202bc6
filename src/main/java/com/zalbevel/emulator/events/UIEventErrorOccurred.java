/*
 * Event with no fields; only its type carries meaning.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventErrorOccurred implements Serializable {
  private static final long serialVersionUID = -1841910789753744658L;
}
