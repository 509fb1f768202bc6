package app.util;

import android.os.Handler;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.service.ZalbeVelService;

/**
 * Work after a successful voice calibration.
 */
public final class StyleableAttrs
{
	/**
	 * Tells the engine the calibration is done, then brings the scanners back before the waiting
	 * host starts.
	 */
	public static void afterCalibration(ZalbeVelService service, Runnable scannerResume, Runnable calibrated)
	{
		ZalbeVelApi.INSTANCE.sendCalibrateDone();
		Handler handler = new Handler(service.getMainLooper());
		handler.post(scannerResume);
		handler.post(calibrated);
	}
}
