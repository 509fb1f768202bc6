/*
 * Routes file-system events from the observers to per-file listeners on the main thread. Observers
 * post an EventDispatchTask to handler, and its run calls dispatchEvent. dispatchEvent finds the
 * ListenerEntry by the watched file's absolute path in listeners and calls the create, delete or
 * any-event method on its listener. A delete ends the registration: the observer stops watching
 * and the entry leaves the map.
 */
package app.fileevents;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import logging.Logger2;

import java.io.File;
import java.util.HashMap;

/**
 * Listens to file events -> created, deleted, modified
 */
public final class FileListenerHandler {

    /**
     * Keyed by File.getAbsolutePath() of the watched file, which is how dispatchEvent finds an
     * entry.
     */
    public final HashMap<String, ListenerEntry> listeners;
    public final Handler handler;



    public FileListenerHandler() {
        handler = new Handler(Looper.getMainLooper());
        listeners = new HashMap<>();
    }

    public static void dispatchEvent(int event, FileListenerHandler dispatcher, File file, String eventName) {
        // Keeps the low twelve bits that hold FileObserver's event constants, so flag bits above
        // them never decide the branch.
        int mask = event & 0xfff;
        // Find the appropriate listener entry for the watched file
        HashMap<String, ListenerEntry> listenersMap = dispatcher.listeners;
        String path = file.getAbsolutePath();
        ListenerEntry entry = listenersMap.get(path);
        if (entry == null || entry.listener == null) {
            // No listener entry or maybe its already unregistered
            return;
        }

        // CREATE is tested first, so a mask carrying both CREATE and a delete bit is reported as a
        // create only.
        if ((mask & FileObserver.CREATE) != 0) {
            // Dispatch regular file creation
            Logger2.logInfo("FileListenerHandler", "fileObserver: onFileEvent(): onFileCreated: " + path + ": " + eventName);
            entry.listener.onFileCreated(file, eventName);
            return;
        }

        if ((mask & (FileObserver.DELETE | FileObserver.DELETE_SELF)) != 0) {
            // We got a deletion event for the file, the entry is removed afterwards
            boolean selfDelete = (mask & FileObserver.DELETE_SELF) != 0;
            Logger2.logInfo("FileListenerHandler", String.format("fileObserver: onFileEvent(): onFileDeleted: (%b): %s: %s", selfDelete, file.getAbsoluteFile(), eventName));
            entry.listener.onFileDeleted(file, eventName);
            // Clearing the listener and removing the path makes events already queued for this
            // file stop at the null check, instead of reaching a listener that was told the file
            // is gone.
            entry.listener = null;
            entry.observer.stopWatching();
            listenersMap.remove(path);
            return;
        }

        Logger2.logInfo("FileListenerHandler", "fileObserver: onFileEvent(): onAnyEvent: " + path + ": " + eventName);
        entry.listener.onFileAnyEvent(file, eventName);

    }



    // -------------------------------------------------------------------------------------------------------------------------------------
    // interfaces and classes
    // -------------------------------------------------------------------------------------------------------------------------------------

    public interface FileEventListener {

        void onFileCreated(final File file, final String eventName);

        void onFileDeleted(final File file, final String eventName);

        void onFileAnyEvent(final File file, final String eventName);
    }


    public static final class ListenerEntry {
        public FileEventListener listener;
        public FileObserver observer;
    }
}
