package app.fileevents;

import android.os.FileObserver;
import android.os.Handler;

import java.io.File;

/**
 * {@link FileObserver} which observes a directory for create events and reports them for a watched file
 */
public final class FileCreateObserver extends FileObserver {


    public final FileListenerHandler owner;
    public final File watchedFile;

    public FileCreateObserver(FileListenerHandler owner, File dir, File watchedFile) {
        super(dir, FileObserver.CREATE);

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
        int mode = 0;

        // Process dispatch on the handler thread
        handler.post(
                new EventDispatchTask(this, file, path, event, mode)


        );
    }
}
