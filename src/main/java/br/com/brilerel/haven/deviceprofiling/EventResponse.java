/*
 * Holds the outcome of a device-profiling event as public fields and exposes a static timestamp
 * query resolved by reflection. queryTimestamp looks up a Method in the shared ReflectionCache.
 * When it is absent, it loads a class through ReflectionCache, takes the method name from
 * decodeName, caches the method under a fixed key and then invokes it statically. The static
 * initializer runs initKeys at class load, so keyBytes is non-null before any decoding.
 */
package br.com.brilerel.haven.deviceprofiling;

import io.unico.sdk.capture.ReflectionCache;

import android.graphics.PointF;
import android.view.View;

import br.com.brilerel.haven.deviceprofiling.enums.DeviceProfilingResponseCodes;

import java.lang.reflect.Method;
import java.util.Map;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

@KeepName
@KeepPublicClassMembers
public class EventResponse {
    protected EventResponse() {
        this.code = DeviceProfilingResponseCodes.NONE;
        this.sessionID = null;
        this.error = null;
        this.timestamp = 0;
    }
    protected EventResponse(DeviceProfilingResponseCodes code, String sessionID, String error, long timestamp) {
        this.code = code;
        this.sessionID = sessionID;
        this.error = error;
        this.timestamp = timestamp;
    }
    public DeviceProfilingResponseCodes code;
    public String sessionID;
    public String error;
    public long timestamp;
    /**
     * Set to an empty array by initKeys; decodeName reads from it only when it produces more than
     * one byte.
     */
    private static byte[] keyBytes = null;
    private static int keySeed = 0;

    // Decodes a method name from the key bytes into result[0].
    private static void decodeName(short base, int offset, byte length, Object[] result) {
        byte[] bytes = keyBytes;
        // Each output byte is the running value, which starts at 98 - base * 3 and drops by the
        // next key byte. With length 0, size is 1, so one byte is written and keyBytes is never
        // read.
        int value = 98 - base * 3;
        int position = offset * 2 + 4;
        int size = length * 4 + 1;
        byte[] out = new byte[size];
        int index;
        if (bytes == null) {
            value += -position;
            position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            int nextIndex = index + 1;
            out[index] = (byte) value;
            if (nextIndex == size) {
                result[0] = new String(out, 0);
                return;
            }
            value += -bytes[position];
            position++;
            index = nextIndex;
        }
    }

    // Resolves the target method once through reflection, caches it and invokes it.
    public static long queryTimestamp(int evfile){
        try {
            try {
                Object[] args = {evfile};
                Map cache = ReflectionCache.methodCache;
                Object method = cache.get(-1300564195);
                if (method == null) {
                    int classId = 9 - android.os.Process.getGidForName("");
                    char kind = (char) View.MeasureSpec.getSize(0);
                    // PointF.length(0, 0) is 0, so the sign expression yields 0 and the third
                    // argument is 2035.
                    float length = PointF.length(0.0F, 0.0F);
                    Class owner = (Class) ReflectionCache.loadClass(classId, kind,
                            (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 2035);
                    byte base = (byte) 0;
                    byte count = (byte) base;
                    Object[] nameHolder = new Object[1];
                    decodeName(base, count, (byte) count, nameHolder);
                    method = owner.getMethod((String) nameHolder[0], int.class);
                    cache.put(-1300564195, method);
                }
                return (Long) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                // Reflective calls wrap failures, so a non-null cause is rethrown in place of the
                // wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    static void initKeys() {
        keyBytes = new byte[0];
        keySeed = 237;
    }
    static {
        initKeys();
    }

    /**
     * T is inferred as RuntimeException at the call site, and the erased cast lets any checked
     * Throwable leave without a throws clause; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
