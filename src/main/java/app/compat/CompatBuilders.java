package app.compat;

import android.app.Notification;
import android.app.Person;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;

/**
 * Thin static wrappers around framework builder and view calls.
 */
public final class CompatBuilders {

    /**
     * {@link android.app.Notification.Action.Builder#setSemanticAction(int)} with no semantic action.
     */
    public static void clearSemanticAction(Notification.Action.Builder builder) {
        // Clears any semantic action set earlier on this builder.
        builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
    }

    /** {@link Notification.Builder#addPerson(Person)}. */
    public static void addPerson(Notification.Builder builder, Person person) {
        builder.addPerson(person);
    }

    /**
     * {@link android.security.keystore.KeyGenParameterSpec.Builder#setIsStrongBoxBacked(boolean)}:
     * requests a StrongBox-backed key.
     */
    public static void setStrongBoxBacked(KeyGenParameterSpec.Builder builder) {
        // Only requests StrongBox; key generation then fails on devices without it, so callers
        // must handle that failure.
        builder.setIsStrongBoxBacked(true);
    }

    /** {@link android.view.View#setAccessibilityHeading(boolean)}: marks the view as a heading. */
    public static void setAccessibilityHeading(View view) {
        // Sets the flag only; this class has no call that clears it again.
        view.setAccessibilityHeading(true);
    }
}
