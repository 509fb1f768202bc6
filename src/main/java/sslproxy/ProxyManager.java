/*
 * Keeps a list of ProxyEntry records keyed by sessionId, along with a listener for fingerprint and
 * error callbacks and an optional certificates folder. canConnect scans the list for a duplicate
 * sessionId before a connection is allowed. disconnect shuts down the matching entry's ProxyServer
 * and then drops the entry. setCertificatesFolder stores a path only if it exists on disk.
 */
package sslproxy;

import logging.Logger2;

import com.obvitro.common.LoggerService;

import config.HostConnection;

import java.io.File;
import java.util.ArrayList;

public class ProxyManager {
    public final String logPrefix;

    public ProxyManager(String logPrefix, Listener listener) {
        Logger2.debug(LOG_MAINMANAGER, "ProxyManager()");
        this.listener = listener;
        this.proxies = new ArrayList<>();
        // The ": " suffix makes every log line read as "prefix: method()". For example, "Alpha"
        // becomes "Alpha: ". A null logPrefix throws NullPointerException here.
        this.logPrefix = logPrefix.concat(": ");
    }

    public final Listener listener;
    public String certificatesFolder;
    public final ArrayList<ProxyEntry> proxies;

    public interface Listener {
        boolean askFingerprint(String fingerprint);
        void onCertificateError(String error);
        void onError(String errorMessage);
    }

    /**
     * Do we support that connection try?
     * @param connection contains the data for the connection attempt
     * @return false if a proxy with the same id is already registered, true otherwise
     */
    public boolean canConnect(HostConnection connection) {
        Logger2.debug(LOG_MAINMANAGER, logPrefix + "connect(): " + connection.hostId);
        for (ProxyEntry entry : proxies) {
            // Matching uses sessionId alone, compared as int values; the hostId in the log line
            // plays no part in the decision.
            if (entry.sessionId == connection.sessionId) {
                LoggerService.logError(LOG_MAINMANAGER, logPrefix + "same proxy id, cannot connect to host");
                return false;
            }
        }
        return true;
    }

    private static final String LOG_MAINMANAGER = "ProxyManager";

    public final void disconnect(int proxyId) {
        Logger2.debug(LOG_MAINMANAGER, logPrefix + "disconnect(): id: " + proxyId);
        for (ProxyEntry entry : proxies) {
            if (entry.sessionId == proxyId) {
                // The ProxyServer is shut down before its entry leaves the list. Only the first
                // entry with this id is handled.
                entry.proxy.shutdown();
                proxies.remove(entry);
                // Returning right after the remove is required: letting the for-each continue
                // after removing from the ArrayList would throw ConcurrentModificationException.
                return;
            }
        }
        LoggerService.logWarning(LOG_MAINMANAGER, logPrefix + "disconnect(): did not find id: " + proxyId);
    }

    public final void setCertificatesFolder(String certificatesFolder) {
        // File.exists is also true for a plain file. A missing path leaves the previous value
        // unchanged, which is null if the folder was never set.
        if (new File(certificatesFolder).exists()) {
            this.certificatesFolder = certificatesFolder;
            Logger2.debug(LOG_MAINMANAGER, logPrefix + "setCertificatesFolder(): " + this.certificatesFolder);
        } else {
            LoggerService.logError(LOG_MAINMANAGER, logPrefix + "setCertificatesFolder(): does not exist: "
                    + certificatesFolder);
        }
    }

    /**
     * sessionId is the key that canConnect and disconnect match on.
     */
    public static final class ProxyEntry {
        public int sessionId;
        public int port;
        public String name;
        public ProxyServer proxy;
    }
}
