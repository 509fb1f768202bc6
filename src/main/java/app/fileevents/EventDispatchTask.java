/*
 * Carries one deferred event as a Runnable so it can be posted to a Handler and handled on that
 * handler's thread. Each constructor fixes kind: file observers pass their own action value (0
 * from FileCreateObserver, 1 from PathObserver), scanner config errors use 2 and scanner errors
 * use 3. run switches on kind, casts target and payload back to the types that kind implies, and
 * forwards to FileListenerHandler.dispatchEvent or to the scanner callbacks.
 */
package app.fileevents;

import android.os.FileObserver;

import fr.daltevio.libraries.scanner.ScannerManager;
import fr.daltevio.libraries.scanner.ScannerManager.ScannerEventRelay;

import java.io.File;

public final class EventDispatchTask implements Runnable
{

    public final int kind;
    public final Object target;
    public final Object payload;
    public final String eventName;
    public final int eventMask;

    /**
     * action becomes kind, so it must match the concrete observer class: run casts target to
     * FileCreateObserver for 0 and to PathObserver for 1, and any other value falls into the
     * scanner branch, where the cast to ScannerManager throws ClassCastException.
     */
    public EventDispatchTask(FileObserver target, File watchedFile, String eventName, int eventMask, int action)
    {
        kind = action;
        this.target = target;
        this.payload = watchedFile;
        this.eventName = eventName;
        this.eventMask = eventMask;
    }

    public EventDispatchTask(ScannerManager target, ScannerManager.ScannerConfigCallback callback, int eventMask, String value)
    {
        kind = 2;
        this.target = target;
        payload = callback;
        this.eventMask = eventMask;
        eventName = value;
    }

    public EventDispatchTask(ScannerManager target, String eventName, int eventMask, String reason)
    {
        kind = 3;
        this.target = target;
        this.eventName = eventName;
        this.eventMask = eventMask;
        payload = reason;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final FileCreateObserver observer = (FileCreateObserver) target;
                final File watchedFile = (File) payload;
                FileListenerHandler.dispatchEvent(eventMask, observer.owner, watchedFile, eventName);
                break;
            }
            case 1: {
                final PathObserver observer = (PathObserver) target;
                final File watchedFile = (File) payload;
                FileListenerHandler.dispatchEvent(eventMask, observer.owner, watchedFile, eventName);
                break;
            }
            case 2: {
                final ScannerManager manager = (ScannerManager) target;
                final ScannerManager.ScannerConfigCallback callback = (ScannerManager.ScannerConfigCallback) payload;
                callback.onError(eventMask, eventName);
                break;
            }
            // Serves kind 3 and any value not matched above; here eventName holds the package name
            // and payload the reason string.
            default: {
                final ScannerManager manager = (ScannerManager) target;
                final String packageName = eventName;
                final String reason = (String) payload;
                ScannerEventRelay.postScannerError(manager, packageName, eventMask, reason);
                break;
            }
        }
    }
}
