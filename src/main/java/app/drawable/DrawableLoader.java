/*
 * Resolves a drawable resource by passing the context and resource id straight to the shared
 * AppCompat ResourceManagerInternal instance; the public LOCK object is created once, when the
 * class loads.
 */
package app.drawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

@SuppressLint({"RestrictedAPI"})
public final class DrawableLoader {
    public static final Object LOCK;

    static {
        new ThreadLocal<>();
        new WeakHashMap<>(0);
        LOCK = new Object();
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
