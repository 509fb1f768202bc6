import android.net.wifi.WifiManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Android's WifiManager with Android's signal levels: Robolectric's gives every RSSI the same level (a fixed
 * percentage), so here the app's levels come from Android's own calculateSignalLevel on the RSSI the app passes
 * (robolectric.properties names this shadow for every run).
 */
@Implements(WifiManager.class)
public class DeviceWifi extends ShadowWifiManager {
    @ForType(WifiManager.class)
    interface Levels {
        @Static @Direct int calculateSignalLevel(int rssi, int numLevels);
    }

    @Implementation
    protected static int calculateSignalLevel(int rssi, int numLevels) {
        return reflector(Levels.class).calculateSignalLevel(rssi, numLevels);
    }
}
