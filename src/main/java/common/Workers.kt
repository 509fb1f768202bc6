package common

/**
 * Background threads of the selection screen.
 */
object Workers {
    /**
     * Loads the terminal window class while the process list is shown, so opening the first
     * window does not wait for it.
     */
    class Warmup : Thread("Warmup") {
        override fun run() {
            Class.forName("com.zalbevel.emulator.terminal_window.TerminalWindow")
        }
    }
}
