/*
 * Subclasses TerminalWindow without adding or overriding anything, so it inherits all its
 * behaviour.
 */
package com.zalbevel.emulator.terminal_window.orientations

import com.zalbevel.emulator.terminal_window.TerminalWindow

class TerminalWindowZebraLR : TerminalWindow()
