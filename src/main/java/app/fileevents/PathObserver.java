package app.fileevents;

import android.os.FileObserver;
import android.os.Handler;

import java.io.File;

/**
 * {@link FileObserver} attached to a path given as a string, which reports create events for a watched file
 */
public final class PathObserver extends FileObserver {


    public final FileListenerHandler owner;
    public final File watchedFile;

    public PathObserver(FileListenerHandler owner, File watchedFile, String path) {
        super(path, FileObserver.CREATE);
        this.owner = owner;
        this.watchedFile = watchedFile;
    }

    @Override
    public final void onEvent(int i, String s) {
        // Reschedule using the owning handler thread context
        Handler handler = owner.handler;
        File file = watchedFile;
        String path = s;
        int event = i;
        int mode = 1;

        // Process dispatch on the handler thread
        handler.post(
                new EventDispatchTask(this, file, path, event, mode)


        );
    }
}
