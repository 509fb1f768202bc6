/*
 * Runs an Android started service that switches app logging on and, while a flag file exists or a
 * force extra was passed, keeps a thread dumping logcat into a file for the current log type.
 * onStartCommand copies the intent extras into static state, picks the tag and folder from the
 * type and starts a LogcatThread when the mode is FILE_LOGCAT and a folder exists. It also
 * schedules LogCheckTask on the main looper. That task rechecks the request every 15 seconds,
 * starting or stopping the thread and swapping logMode with previousLogMode. The static helpers
 * read the same flags, so their messages are dropped until a start intent with extras arrives.
 */
package com.obvitro.common;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import app.files.FileUtils;

public class LoggerService extends Service {

    /**
     * Gate for every helper: only onStartCommand sets it true, and only for an intent with extras;
     * onCreate and onDestroy set it false.
     */
    public static boolean  loggingEnabled     = false;
    /**
     * Chooses the tag and the nextApps subfolder; it keeps its old value when a start intent has
     * no type extra.
     */
    public static LogNextTypes logType           = LogNextTypes.UNSPECIFIED;
    /**
     * NONE silences the helpers; FILE_LOGCAT lets onStartCommand start the file thread.
     */
    public static LogNextMode  logMode         = LogNextMode.NONE;
    /**
     * The mode to return to when the log request goes away; it is saved on each switch into
     * FILE_LOGCAT.
     */
    public static LogNextMode  previousLogMode = LogNextMode.NONE;
    /**
     * The Android tag for logError, logVerbose and logWarning, and the base of the log file name.
     * onStartCommand sets it per type, or to UNINITIALIZED for a type with no folder.
     */
    public static String  logTag          = "LoggerService";
    /**
     * Null when the type has no folder or a folder could not be made; LogcatThread then ends
     * without logging.
     */
    public static File    logDirectory    = null;
    /**
     * Taken from the ver extra ("?" when absent) and written into the file header.
     */
    public static String  appVersion      = "";
    /**
     * The thread this service tracks; onStartCommand interrupts the old one before replacing it.
     */
    public static LogcatThread logcatThread   = null;
    /**
     * True when the flag file text contains logdtov=1 in any letter case; it is left unchanged
     * when reading the file throws.
     */
    public static boolean DTOV_BREAK = false;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Static fields outlive the service object, so each new instance starts disabled and
        // untyped until onStartCommand runs.
        loggingEnabled = false;
        logcatThread   = null;
        logType        = LogNextTypes.UNSPECIFIED;
        logTag         = "UNINITIALIZED";
        DTOV_BREAK     = false;
        Log.i(logTag, TAG + "onCreate()");
        logMode        = LogNextMode.NONE;
    }

    /**
     * Set from the force extra. While true, isLogRequested reports a request even without the flag
     * file; onDestroy clears it.
     */
    public static boolean collectOnly = false;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(logTag, TAG + "onStartCommand()");
        Log.i(logTag, TAG + "LoggerService: OLD Type: " + logType);
        Log.i(logTag, TAG + "LoggerService: OLD Mode: " + logMode);

        // STOP THE SERVICE IF IT WAS NOT CALLED CORRECTLY
        if (intent == null) {
            // The system delivers a null intent when it restarts this START_STICKY service, so
            // such a restart just stops the service again.
            Log.i(logTag, TAG + "LoggerService: Intent == NULL");
            stopSelf();
            return START_NOT_STICKY;
        }

        // Only an intent with extras enables logging and updates version, mode, type and force.
        // Mode and type keep their old values when their extras are missing.
        if (intent.getExtras() != null) {
            loggingEnabled = true;
            try {
                // The same nextApps/log file both requests file logging (see isLogRequested) and
                // carries the text flags read here.
                String flagsText = FileUtils.readFileText(Environment.getExternalStorageDirectory() + "/nextApps/log");
                if (flagsText == null) {
                    DTOV_BREAK = false;
                } else {
                    DTOV_BREAK = flagsText.toLowerCase().contains("logdtov=1");
                }
            } catch (FileNotFoundException e) {
                //  ignore
            } catch (IOException e) {
                e.printStackTrace();
            }
            appVersion = intent.getExtras().getString("ver", "?");
            if (intent.getExtras().getSerializable("mode") != null) {
                // The mode extra must hold a LogNextMode; any other Serializable makes this cast
                // throw ClassCastException, and the same holds for the type extra below.
                logMode = (LogNextMode) intent.getExtras().getSerializable("mode");
            }
            if (intent.getExtras().getSerializable("type") != null) {
                logType = (LogNextTypes) intent.getExtras().getSerializable("type");
            }
            collectOnly = intent.getExtras().getBoolean("force", false);
        }
        // An active request overrides whatever mode the extras gave.
        if (isLogRequested()) {
            // Saving only when the mode is not already FILE_LOGCAT stops a repeated start from
            // saving FILE_LOGCAT itself. For example, a start with LOGCAT_ONLY and then a start
            // without a mode extra, both with the flag file present, leave previousLogMode at
            // LOGCAT_ONLY.
            if (logMode != LogNextMode.FILE_LOGCAT) previousLogMode = logMode;
            logMode = LogNextMode.FILE_LOGCAT;
        }

        Log.i(logTag, TAG + "LoggerService: NEW Type  : " + logType);
        Log.i(logTag, TAG + "LoggerService: NEW Mode  : " + logMode);
        Log.i(logTag, TAG + "LoggerService: ForceWrite: " + collectOnly);

        // CREATE A LOG FOLDER
        // SD CARD
        // CREATE MAIN LOG DIRECTORY
        File baseDirectory  = new File(Environment.getExternalStorageDirectory() + "/nextApps");
        // mkdir creates a single level, so nextApps must exist before any type subfolder under it
        // can be made.
        if (baseDirectory.exists() || baseDirectory.mkdir()) {
            File directoryPointer  = null;
            // Each known type gets its own tag and subfolder; ZALBEVEL, for example, gives tag
            // ZalbeVel and folder nextApps/zalbevel.
            switch (logType) {
                case SPEAKER_NEXT:
                    logTag         = "SpeakerNext";
                    directoryPointer  = new File(baseDirectory.getAbsolutePath() + "/speakernext");
                    break;
                case ZALBEVEL:
                    logTag = "ZalbeVel";
                    directoryPointer  = new File(baseDirectory.getAbsolutePath() + "/zalbevel");
                    break;
                case VOIXTREME:
                    logTag = "VoiXtreme";
                    directoryPointer  = new File(baseDirectory.getAbsolutePath() + "/voixtreme");
                    break;
                case BT_PAIRING:
                    logTag = "BTPairing";
                    directoryPointer  = new File(baseDirectory.getAbsolutePath() + "/bt_pairing");
                    break;
                case BAR_SCANNER:
                    logTag = "BarScanner";
                    directoryPointer  = new File(baseDirectory.getAbsolutePath() + "/barscanner");
                    break;
                case CALIBRATE:
                    logTag = "Calibrate";
                    directoryPointer  = new File(baseDirectory.getAbsolutePath() + "/calibrate");
                    break;
                case EVA_PLAYER:
                    logTag = "EVAPlayer";
                    directoryPointer  = new File(baseDirectory.getAbsolutePath() + "/eva_player");
                    break;
                case EVA_SELECTOR:
                    logTag = "EVASelector";
                    directoryPointer  = new File(baseDirectory.getAbsolutePath() + "/eva_selector");
                    break;
                case EVA_LOGGER:
                    logTag = "EVALogger";
                    directoryPointer  = new File(baseDirectory.getAbsolutePath() + "/eva_logger");
                    break;
                case BEACON:
                    logTag = "nextBeacon";
                    directoryPointer  = new File(baseDirectory.getAbsolutePath() + "/beacon");
                    break;
                // UNSPECIFIED lands here, which leaves directoryPointer null, so there is no log
                // directory.
                default:
                    logTag = "UNINITIALIZED";
                    break;
            }
            if (directoryPointer == null) {
                // unknown log type: no log directory
                logDirectory = null;
            } else if (directoryPointer.exists() || directoryPointer.mkdir()) {
                logDirectory = directoryPointer;
            } else {
                logDirectory = null;
                // This goes through logError, so it appears only when logging is enabled and the
                // mode is not NONE.
                logError(logTag, TAG + "could not create log directory: " + directoryPointer.getAbsolutePath());
            }
        } else {
            logDirectory = null;
            logError(logTag, TAG + "could not create main log directory: " + baseDirectory.getAbsolutePath());
        }
        // START THE LOG PROCESS IF NECESSARY
        if ((logMode == LogNextMode.FILE_LOGCAT) && (logDirectory != null)) {
            // Both conditions matter: only FILE_LOGCAT asks for a file, and the thread gives up at
            // once without a directory.
            Log.i(logTag, TAG + "Starting new log process");
            if (logcatThread != null) {
                // The interrupt makes the old thread leave its loop, run one final collect and
                // end, instead of dumping alongside the new thread.
                logcatThread.interrupt();
            }
            logcatThread = new LogcatThread();
            logcatThread.start();
        }

        // handler is an instance field, so the check is scheduled once per service object; later
        // start commands reuse it.
        if (handler == null) {
            //create and run
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(logCheckTask, 15000);    // runs logCheckTask every 15 secs
        }
        return START_STICKY;
    }

    /**
     * This main-looper handler drives LogCheckTask. onDestroy sets it to null, which stops the
     * task from posting itself again.
     */
    public Handler handler;

    public final LogCheckTask logCheckTask = new LogCheckTask();

    /**
     * Probes the file on every call, so creating or deleting nextApps/log turns file logging on or
     * off within one 15-second check.
     */
    public static boolean isLogRequested() {
        if (!collectOnly) {
            return new File(Environment.getExternalStorageDirectory() + "/nextApps/log").exists();
        }
        return true;
    }

    private static final String TAG = "LoggerService//: ";

    /**
     * Runs on the main thread every 15 seconds and brings the thread in line with isLogRequested.
     */
    public final class LogCheckTask implements Runnable {
        @Override
        public void run() {
            if (isLogRequested()) {
                if (logcatThread == null) {
                    // When a request appears and no thread is tracked, save the mode, force
                    // FILE_LOGCAT and start a thread; if a thread is already tracked, nothing
                    // changes.
                    previousLogMode = logMode;
                    logMode = LogNextMode.FILE_LOGCAT;
                    logcatThread = new LogcatThread();
                    logcatThread.start();
                }
            } else {
                if (logcatThread != null) {
                    // When the request goes away, restore the saved mode and interrupt the thread,
                    // which then does a final dump before ending.
                    logMode = previousLogMode;
                    logcatThread.interrupt();
                    logcatThread = null;
                }
            }
            // Reposting only while handler is set ties the polling to the service's lifetime.
            if (handler != null) handler.postDelayed(this, 15000);
        }
    }

    /**
     * Logs at error level under the shared logTag, with the caller's tag folded into the text. For
     * example, logError("Net", "x") with logTag ZalbeVel logs "Net//: x" under tag ZalbeVel.
     */
    public static void logError(String callingTag, String message) {
        if (loggingEnabled) {
            if (logMode != LogNextMode.NONE) {
                Log.e(logTag, callingTag + "//: " + message);
            }
        }
    }

    /**
     * Splits the message into 2048-character pieces at error level under the fixed tag
     * LoggerService; 5000 characters give pieces 0-2048, 2048-4096 and 4096-5000. The length is
     * read before the gates are checked, so a null message throws even when logging is off.
     */
    public static void logLongMessage(String message) {
        int logMaxLength = 2048;
        int textLength   = message.length();
        if (loggingEnabled) {
            if (logMode != LogNextMode.NONE) {
                for (int i = 0; i < message.length(); i += logMaxLength) {
                    Log.e("LoggerService", "LoggerService//: " + message.substring(i, Math.min(textLength, i + logMaxLength)));
                }
            }
        }
    }

    /**
     * Logs the class and message, then one "    at Class.method(File:line)" line per frame, or
     * "(Native method)" for native frames. All of this goes through logWarning, so mode NONE still
     * prints nothing. Causes are not walked.
     */
    public static void logException(String callingTag, Throwable throwable) {
        if (loggingEnabled) {
            logWarning(callingTag, throwable.getClass().getName() + ": " + throwable.getMessage());
            for (StackTraceElement element : throwable.getStackTrace()) {
                logWarning(callingTag, "    at " + element.getClassName() + "."
                        + element.getMethodName() + "(" +
                        (element.isNativeMethod() ? "Native method" :
                                element.getFileName() + ":" + element.getLineNumber()) + ")"
                );
            }
        }
    }

    /**
     * Same gates and tag handling as logError, at verbose level.
     */
    public static void logVerbose(String callingTag, String message) {
        if (loggingEnabled) {
            if (logMode != LogNextMode.NONE) {
                Log.v(logTag, callingTag + "//: " + message);
            }
        }
    }

    /**
     * Same gates and tag handling as logError, at warning level.
     */
    public static void logWarning(String callingTag, String message) {
        if (loggingEnabled) {
            if (logMode != LogNextMode.NONE) {
                Log.w(logTag, callingTag + "//: " + message);
            }
        }
    }

    // Short names the app's callers use for the helpers above.
    public static void d(String callingTag, String message)         { logVerbose(callingTag, message); }
    /**
     * d, log and logv print at verbose level, not debug. e, loge and LOG_ERROR print at error
     * level, warn and logw at warning level, and exception and c go through logException.
     */
    public static void log(String callingTag, String message)       { logVerbose(callingTag, message); }
    public static void logv(String callingTag, String message)      { logVerbose(callingTag, message); }
    public static void e(String callingTag, String message)         { logError(callingTag, message); }
    public static void loge(String callingTag, String message)      { logError(callingTag, message); }
    public static void LOG_ERROR(String callingTag, String message) { logError(callingTag, message); }
    public static void warn(String callingTag, String message)      { logWarning(callingTag, message); }
    public static void logw(String callingTag, String message)      { logWarning(callingTag, message); }
    public static void exception(String callingTag, Throwable throwable) { logException(callingTag, throwable); }
    public static void c(String callingTag, Throwable throwable)         { logException(callingTag, throwable); }

    /**
     * Dumps logcat into a file in logDirectory every 15 seconds, then strips separator lines from
     * that file. run fills the three fields before the first collect.
     */
    public static final class LogcatThread extends Thread {
        public String filterSpec      = "";
        public String logFilePath     = "";
        public String logcatCommand   = "";

        /**
         * Returns true to keep run's loop going and false to end it. A failed exec or a read error
         * returns true, so the next round retries. An empty logFilePath returns false, and so does
         * any other exception while waiting, such as an interrupt during waitFor, in which case
         * the file is not rewritten.
         */
        public final boolean collectLogcat() {
            if (!logFilePath.isEmpty()) {
                String       logLine;
                StringBuilder log    = new StringBuilder();
                BufferedReader reader = null;
                Process        proc;
                try {
                    Runtime processRuntime = Runtime.getRuntime();
                    // Runtime.exec splits on whitespace, so the doubled space left by an empty
                    // filterSpec is harmless. -d makes logcat dump and exit, which lets waitFor
                    // return; --file writes to logFilePath; -r 5120 -n 10 rotate at 5120 kilobytes
                    // and keep ten files.
                    proc = processRuntime.exec(logcatCommand);
                } catch (IOException e) {
                    e.printStackTrace();
                    return true;
                }
                try {
                    // The output goes to the file, so only stderr is read, after the process ends,
                    // and any text found there is logged as a PROCESS ERROR.
                    proc.waitFor();
                    reader = new BufferedReader(new InputStreamReader(proc
                            .getErrorStream()));
                    while ((logLine = reader.readLine()) != null) {
                        log.append(logLine).append("\n");
                    }
                    reader.close();
                    if (log.toString().length() > 0) LoggerService.logLongMessage("PROCESS ERROR: " + log);
                    proc.destroy();
                } catch (IOException e) {
                    e.printStackTrace();
                    return true;
                } catch (Exception e) {
                    LoggerService.logError(logTag, TAG + "LOGCAT INTERRUPTED");
                    return false;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Runs on every way out of the try, including the early returns, so the
                    // process is always destroyed.
                    proc.destroy();
                }
                // FIX LOGFILE (REMOVE LOGCAT HEADER LINES)
                File logFile = new File(logFilePath);
                if (logFile.exists()) {
                    // The filtered copy goes to a .tmp file beside the log and is renamed over it
                    // only if deleting the original succeeds. Otherwise the log stays as it was
                    // and the .tmp file is left behind.
                    File           convFile = new File(logFilePath + ".tmp");
                    BufferedReader fileReader;
                    BufferedWriter writer;
                    try {
                        fileReader = new BufferedReader(new FileReader(logFile));
                        writer     = new BufferedWriter(new FileWriter(convFile));
                    } catch (FileNotFoundException e) {
                        LoggerService.logError("LoggerService", "loggers: file not found: " + logFilePath);
                        LoggerService.logException("LoggerService", e);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return true;
                    }
                    try {
                        //noinspection NestedAssignment
                        while ((logLine = fileReader.readLine()) != null) {
                            // The header from writeLogHeader starts with a shorter run of dashes,
                            // so it is kept.
                            if ((!logLine.startsWith("--------- "))) {
                                writer.write(logLine + System.getProperty("line.separator"));
                            }
                        }
                        writer.close();
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (logFile.delete()) {
                        //noinspection ResultOfMethodCallIgnored
                        convFile.renameTo(logFile);
                    }
                } else {
                    LoggerService.logError("LoggerService", "file does not exist???: " + logFilePath);
                }
                // END LOG FILE FIX
                return true;
            }
            return false;
        }

        /**
         * Appends the app and device details rather than overwriting; try-with-resources closes
         * the writer, and a write failure only prints a stack trace.
         */
        public final void writeLogHeader() {
            File          logFile      = new File(logFilePath);
            try (BufferedWriter fw = new BufferedWriter(new FileWriter(logFile, true))) {
                fw.write("------ LOG START \n");
                fw.write("LoggerService: APP    : " + LoggerService.logTag + "\n");
                fw.write("LoggerService: APP VER: " + LoggerService.appVersion + "\n");
                fw.write("LoggerService: SERIAL : " + Build.SERIAL + "\n");
                fw.write("LoggerService: MODEL  : " + Build.MODEL + "\n");
                fw.write("LoggerService: MANFACT: " + Build.MANUFACTURER + "\n");
                fw.write("LoggerService: OS VER : " + Build.VERSION.RELEASE + "\n");
                fw.write("LoggerService: KERNAL : " + System.getProperty("os.version") + "\n");
                fw.write("LoggerService: BUILD  : " + Build.FINGERPRINT + "\n");
                fw.write("LoggerService: PATCH L: " + Build.VERSION.SECURITY_PATCH + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final synchronized void run() {
            if (LoggerService.logDirectory == null) {
                Log.e("LoggerService", "loggers: NO LOG DIRECTORY");
                return;
            }
            LoggerService.logVerbose(LoggerService.logTag, TAG + "LOGCAT START");
            // Only BT_PAIRING sets a filter spec; every other type leaves filterSpec empty.
            if (LoggerService.logType == LogNextTypes.BT_PAIRING) {
                filterSpec = "BluetoothSocket:E chatty:S";
            }
            // E.g. logTag "ZalbeVel" gives <logDirectory>/zalbevel.log.txt.
            logFilePath = LoggerService.logDirectory.getAbsolutePath() + "/" + LoggerService.logTag.toLowerCase() + ".log.txt";
            logcatCommand = "logcat V " + filterSpec + " -d --file=" + logFilePath + " -r 5120 -n 10" ;

            // WRITE INFO HEADER TO FILE
            writeLogHeader();

            // LOGCAT PROCESS LOOP (EVERY 15 SECS)
            do {
                try {
                    // The first dump comes only after a full 15-second sleep. An interrupt during
                    // the sleep ends the loop, as does collectLogcat returning false.
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    break;
                }
            } while (collectLogcat());
            // One more collect after the loop gets the lines logged since the last dump into the
            // file. The InterruptedException cleared the interrupt flag, so waitFor here is not
            // cut short at once.
            collectLogcat();
            LoggerService.logVerbose(LoggerService.logTag, TAG + "LOGCAT STOP");
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands.
        return null;
    }

    @Override
    public final void onDestroy() {
        Log.i(logTag, "loggers: " + TAG + "onDestroy(): " + logType);
        loggingEnabled = false;
        // Once collectOnly is cleared, a later start needs the force extra or the flag file again.
        collectOnly = false;
        if (handler != null) {
            // Removing the pending task and nulling handler stop the polling together; a task
            // already running sees the null handler and does not post itself again.
            handler.removeCallbacks(logCheckTask);
            handler = null;
        }
        if (logcatThread != null) {
            // The interrupt lets the thread do its final dump and end by itself; nothing waits for
            // it here.
            logcatThread.interrupt();
            logcatThread = null;
        }
        super.onDestroy();
    }

    /**
     * Picks the tag and folder in onStartCommand; UNSPECIFIED has no folder, so it never gets file
     * logging.
     */
    public enum LogNextTypes {
        UNSPECIFIED,
        SPEAKER_NEXT,
        ZALBEVEL,
        VOIXTREME,
        BT_PAIRING,
        BAR_SCANNER,
        CALIBRATE,
        EVA_PLAYER,
        EVA_SELECTOR,
        EVA_LOGGER,
        BEACON
    }

    public enum LogNextMode {
        /**
         * The helpers print in this mode, but no file thread starts unless a log request switches
         * the mode to FILE_LOGCAT.
         */
        LOGCAT_ONLY,
        FILE_LOGCAT,
        NONE
    }

}
