/*
 * Waits on a proxy entry's handler thread and logs a status line when the wait starts and when the
 * handler finishes. Mode 0 logs under the SSH names, and any other value logs under the SSL names.
 */
package app.tunnel;

import logging.Logger2;
import sslproxy.ProxyManager;

public final class TunnelWaiter implements Runnable {
    public final int mode;
    public final ProxyManager.ProxyEntry p;

    public TunnelWaiter(ProxyManager.ProxyEntry _p, int _mode) {
        mode = _mode;
        p = _p;
    }

    public void run() {
        if (mode == 0) {
            Logger2.logStatus("SSHManager", "ssh: SSH connection started...");
            try {
                // An interrupt ends the wait early, and the closed message is still logged.
                p.proxy.join();
            } catch (InterruptedException ignored) {
            }
            Logger2.logStatus("SSHManager", "ssh: SSH connection closed...");
        } else {
            Logger2.logStatus("SSLManager", "ssl: SSL connection started...");
            try {
                p.proxy.join();
            } catch (InterruptedException ignored) {
            }
            Logger2.logStatus("SSLManager", "ssl: SSL connection ended...");
        }
    }
}
