/*
 * Event for a title bar menu click, carrying the menu id and title; only the id has a getter.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventTitleBarMenuClicked implements Serializable {
  private static final long serialVersionUID = -6108066421090304923L;
  private int menuId;
  private String menuTitle;

  public UIEventTitleBarMenuClicked(final int menuId, final String menuTitle) {
    this.menuId = menuId;
    this.menuTitle = menuTitle;
  }

  public final int getMenuId() {
    return this.menuId;
  }
}
