/*
 * Picks the kotlin Random implementation from the Android SDK level, read once by reflection:
 * below level 34 a FallbackRandom is returned, and at 34 or above, or when no level can be read, a
 * JdkRandomProvider.
 */
package app.random.provider;

import java.lang.reflect.Field;

import kotlin.random.Random;

import app.suppression.ThrowableSuppressor;
import fallback.FallbackRandom;
import random.JdkRandomProvider;

public class SecureRandomProvider extends ThrowableSuppressor {
    @Override
    public final Random createRandom() {
        Integer holder = SdkIntHolder.sdkInt;
        // E.g. sdkInt 33 gives 0 and a FallbackRandom; 34, or a null holder, gives 1.
        int value = holder != null && holder.intValue() < 34 ? 0 : 1;
        return value != 0 ? new JdkRandomProvider() : new FallbackRandom();
    }

    /**
     * The static initializer runs once, on first access, so the lookup cost is paid only once.
     */
    public static final class SdkIntHolder {
        public static final Integer sdkInt;

        static {
            Integer value;

            try {
                // Looked up by name so the class still loads where android.os.Build is absent; any
                // failure there leaves value null.
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                Field field = versionClass.getField("SDK_INT");
                Object fieldValue = field.get(null);
                value = fieldValue instanceof Integer ? (Integer) fieldValue : null;
            } catch (Throwable ignored) {
                value = null;
            }

            // Zero or negative levels are treated like an unreadable one.
            sdkInt = value != null && value > 0 ? value : null;
        }
    }
}
