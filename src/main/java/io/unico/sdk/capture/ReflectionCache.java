package io.unico.sdk.capture;

import java.util.HashMap;
import java.util.Map;

/**
 * The runtime behind the code's hidden class names and reflective calls.
 *
 * Callers keep the methods and constructors they resolve in {@link #values} under an int key, and
 * look a class up by the (offset, length, key) of its encoded name in the hidden name table.
 */
public final class ReflectionCache {

    /** Resolved methods, constructors and fields, under the callers' int keys. */
    public static final Map<Object, Object> values = new HashMap<>();

    /** The same cache under the names other callers use for it. */
    public static final Map<Object, Object> methodCache = values;
    public static final Map<Object, Object> cache = values;

    private ReflectionCache() {
    }

    /**
     * The class whose encoded name stands at {@code offset} with {@code length} chars under
     * {@code key}. The name table of this build holds no entries, so the lookup fails with
     * {@link ClassNotFoundException}, which the callers' catch blocks pass on.
     */
    public static Object loadClass(int offset, int length, char key) {
        return lookup(offset, length, key);
    }

    public static Object loadClass(int offset, char key, int length) {
        return lookup(offset, length, key);
    }

    public static Object resolve(int offset, char key, int length) {
        return lookup(offset, length, key);
    }

    public static Object lookupClass(int offset, char key, int length) {
        return lookup(offset, length, key);
    }

    private static Object lookup(int offset, int length, int key) {
        throw ReflectionCache.<RuntimeException>sneakyThrow(
                new ClassNotFoundException("no hidden class at " + offset + "+" + length + "/" + key));
    }

    /** Rethrows without declaring the checked exception, as the callers' reflective calls do. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
