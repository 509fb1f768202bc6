package com.zalbevel.emulator.utils

object ActivityStarter {
    /**
     * The two families of terminal window: the plain one and the one bound to the Zebra
     * DataWedge profile.
     */
    enum class ActivityClass {
        TerminalWindow,
        TerminalWindowZebra
    }
}
