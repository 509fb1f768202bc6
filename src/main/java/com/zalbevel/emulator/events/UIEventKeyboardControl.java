/*
 * Immutable keyboard command event holding a command, a keyboard selector and a layout id.
 */
package com.zalbevel.emulator.events;

import java.io.Serializable;

public class UIEventKeyboardControl implements Serializable {
  private static final long serialVersionUID = -3424038996077771126L;
  private final int mCommand;
  private final int mKeyboard;
  private final int mLayout;

  public UIEventKeyboardControl(final int command, final int keyboard, final int layout) {
    this.mCommand = command;
    this.mKeyboard = keyboard;
    this.mLayout = layout;
  }

  public final int getCommand() {
    return this.mCommand;
  }

  public final int getLayout() {
    return this.mLayout;
  }

  /**
   * The selector is compared only with 0 (standard) and 1 (virtual); any other value makes both
   * checks false.
   */
  public final boolean isStandardKeyboard() {
    return this.mKeyboard == 0;
  }

  public final boolean isVirtualKeyboard() {
    return this.mKeyboard == 1;
  }

  /**
   * Prints the selector only as the virtual flag, so a standard keyboard and an unknown selector
   * both show false.
   */
  @Override
  public final String toString() {
    return "virtualKeyboard: " + this.isVirtualKeyboard() + ", command: " + this.mCommand + ", layoutId: " + this.mLayout;
  }
}
