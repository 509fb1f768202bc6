package reflection;

import java.security.PrivilegedAction;

/**
 * Loads a class by name, or returns null when it cannot be loaded.
 */
public final class ClassForNameAction implements PrivilegedAction {

    public final String className;

    public ClassForNameAction(String className) {
        this.className = className;
    }

    @Override
    public final Object run() {
        try {
            return Class.forName(this.className);
        } catch (Exception e) {
            // Any Exception, such as a missing class, becomes null; Errors like a failed static
            // initializer still propagate.
            return null;
        }
    }
}
