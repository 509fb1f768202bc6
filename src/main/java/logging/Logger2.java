package logging;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.obvitro.common.LoggerService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import fr.daltevio.libraries.scanner.Symbologies;

/**
 * The app's logging and small UI/file helpers. Messages go through LoggerService, which keeps its
 * own rules for when they are written.
 */
public final class Logger2 {
	private Logger2() {}

	public static void log(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void debug(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void info(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void print(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void P(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void D(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void trace(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void logd(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void logi(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void logDebug(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void logInfo(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void logTrace(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void logStatus(String tag, String msg) { LoggerService.logWarning(tag, msg); }
	public static void logToFile(String tag, String msg) { LoggerService.logVerbose(tag, msg); }
	public static void logThrowable(Throwable e) { LoggerService.logException("Logger2", e); }

	/** type: 0 plain, 1 information, 2 error (errors are also logged); gravity as Gravity (17 centre, 80 bottom). */
	public static void showToast(Context context, CharSequence text, int duration, int type, int gravity) {
		if (type == 2) LoggerService.logError("Toast", String.valueOf(text));
		Toast toast = Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(gravity == 0 ? Gravity.BOTTOM : gravity, 0, 0);
		toast.show();
	}

	public static void showMessage(Context context, CharSequence text, int duration, int type, int gravity) {
		showToast(context, text, duration, type, gravity);
	}

	/** The asset's text, or null when it can't be read. */
	public static String readAsset(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			return readAll(in);
		} catch (IOException e) {
			return null;
		}
	}

	/** The file's text, or null when it can't be read. */
	public static String readFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return readAll(in);
		} catch (IOException e) {
			return null;
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toString(StandardCharsets.UTF_8.name());
	}

	/** "font.bold.ttf" gives "ttf"; a name without a dot gives "". */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The name of a symbology code of Symbologies.ZalbeVel, one per value. */
	public static String symbologyName(int code) {
		return Symbologies.ZalbeVel.Companion.toString(code);
	}

	public static String getBarcodeTypeName(int code) { return symbologyName(code); }
}
