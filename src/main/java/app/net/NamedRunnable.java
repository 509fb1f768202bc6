/*
 * Runs execute() with the current thread renamed to a name built by StringUtil.format from the
 * constructor's format and arguments. The previous name is restored afterwards, even when execute
 * throws.
 */
package app.net;

public abstract class NamedRunnable implements Runnable {
    public final String threadName;

    public abstract void execute();

    @Override
    public final void run() {
        String oldThreadName = Thread.currentThread().getName();
        Thread.currentThread().setName(this.threadName);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldThreadName);
        }
    }

    public NamedRunnable(String format, Object... args) {
        this.threadName = StringUtil.format(format, args);
    }
}
