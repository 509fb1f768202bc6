package app.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obvitro.common.LoggerService;
import com.obvitro.common.kotlin.common.CmnFiles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import app.drawable.DrawableLoader;

/* File helpers: loading drawables, writing version files
 * and reading text files.
 */
public final class FileUtils {

    /**
     * Decodes as ARGB_8888; a missing or undecodable file yields the defaultResourceId drawable
     * from DrawableLoader instead.
     */
    public static Drawable loadDrawable(Context context, String path, int defaultResourceId) {
        Bitmap bitmap;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        File file = new File(path);
        if (file.exists())
            bitmap = BitmapFactory.decodeFile(path, opt);
        else
            bitmap = null;

        if (bitmap == null) {
            // Reads the shared field first; the value itself is not used.
            Object lock = DrawableLoader.LOCK;
            return DrawableLoader.getDrawable(context, defaultResourceId);
        } else {
            return new BitmapDrawable(context.getResources(), bitmap);
        }

    }


    /**
     * Writes each entry of data as one line, replacing any earlier content. "INI" writes
     * basePath()/nextApps/versions/ini/_tnx_version.ini and "TXT" writes the txt counterpart. Any
     * other type is only logged as an error. type and data must not be null.
     */
    public static void writeVersionFile(String type, String[] data) {

        File file = null;
        if (type.equals("INI")) {
            //nextApps/versions/ini/_tnx_version.ini
            File dir = new File(CmnFiles.Companion.basePath() + "nextApps/versions/ini");
            // The mkdirs result is not checked; if it fails, opening the FileWriter throws and the
            // IOException is logged below.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir.getAbsolutePath() + "/_tnx_version.ini");
        } else if (type.equals("TXT")) {
            //nextApps/versions/txt/_tnx_version.txt
            File dir = new File(CmnFiles.Companion.basePath() + "nextApps/versions/txt");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir.getAbsolutePath() + "/_tnx_version.txt");
        }
        if (file != null) {
            try (FileWriter fw = new FileWriter(file);
                 BufferedWriter bw = new BufferedWriter(fw)) {
                for (String s : data) {
                    bw.write(s + "\n");
                }
                bw.flush();
                bw.close();
                // Returning here skips the error log, which runs only for unknown types and failed
                // writes.
                return;
            } catch (IOException ex) {
                LoggerService.logException("common", ex);
            }
        }
        LoggerService.logError("common", "Could not write version data: " + type);
    }

    /**
     * Reads a string from a file
     * @param filename The file name
     * @return the file's text with each line ending in a newline, or null if filename is null
     * @throws IOException if the file cannot be opened or read
     */
    public static String readFileText(String filename) throws IOException {
        if (filename == null) {
            return null;
        }
        // readLine accepts \n, \r\n or \r, so every line ends in "\n", even the last: "a" becomes
        // "a\n" and an empty file gives "".
        StringBuilder fileText = new StringBuilder();
        try (BufferedReader buf = new BufferedReader(new FileReader(filename))) {
            String liner = buf.readLine();
            while (liner != null) {
                fileText.append(liner);
                fileText.append("\n");
                liner = buf.readLine();
            }
        }
        return fileText.toString();
    }

    public static boolean isNullOrEmpty(String o) {
        return o == null || o.isEmpty();
    }

}
