/*
 * Builds a set of device data collectors from one Context. The constructor creates, in order, a
 * primary provider, a LocationData, a threat detection object and a secondary provider; all but
 * LocationData are built reflectively through a constructor that takes a Context. Each resolved
 * Constructor is stored in the shared ReflectionCache.cache map under a fixed integer key, so only
 * the first construction looks it up. A failure at any step stops the remaining steps, and the
 * exception leaves the constructor with its original type.
 */
package br.com.brilerel.haven.collector;

import io.unico.sdk.capture.ReflectionCache;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Constructor;
import java.util.Map;

import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

@KeepName
@KeepPublicClassMembers
public class Collectors {
    /**
     * Reflectively built providers, typed as Object because their classes are only resolved at run
     * time; each is assigned once by the constructor.
     */
    private Object primaryProvider;
    private Object secondaryProvider;
    /**
     * Static counters: the static initializer sets cloneOffset to 1, and clone recomputes
     * cloneIndex from it on every call.
     */
    private static int cloneOffset;
    private static int cloneIndex;

    static {
        cloneOffset = 1;
    }
    /**
     * Public, non-final fields filled by the constructor, so callers read them, and can replace
     * them, directly.
     */
    public LocationData LocationData;
    public Object ThreatDetection;

    public Collectors(Context context) {
        try {
            // Provider constructors are resolved reflectively once and cached by id.
            Map map;
            Object provider;
            try {
                Object[] args = {context};
                // map is assigned inside this first try but declared outside it, so the two later
                // blocks reuse the same cache reference without fetching it again.
                map = ReflectionCache.cache;
                // Memoized lookup: when no Constructor is stored under this key, the class is
                // resolved once, its Context constructor is fetched and the result is stored for
                // later instances.
                Object constructor = map.get(-1818188212);
                if (constructor == null) {
                    int offset = 23 - MotionEvent.axisFromString("");
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    constructor = ((Class) ReflectionCache.loadClass(offset,
                            (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 8149),
                            94 - ImageFormat.getBitsPerPixel(0))).getDeclaredConstructor(Context.class);
                    map.put(-1818188212, constructor);
                }
                provider = ((Constructor) constructor).newInstance(args);
            } catch (Throwable e) {
                // newInstance wraps an exception thrown inside the provider constructor in an
                // InvocationTargetException, so taking the cause rethrows the provider's own
                // exception (for example an IllegalStateException); a lookup failure with no cause
                // is rethrown unchanged.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            primaryProvider = provider;
            // LocationData is built directly, between the first and second reflective providers,
            // so it exists before threat detection is created.
            LocationData = new br.com.brilerel.haven.collector.LocationData(context);
            Object threatDetection;
            try {
                Object[] args = {context};
                Object constructor = map.get(921352319);
                if (constructor == null) {
                    int offset = 23 - KeyEvent.keyCodeFromString("");
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    constructor = ((Class) ReflectionCache.loadClass(offset,
                            (char) (58077 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                            TextUtils.indexOf("", '0') + 245)).getDeclaredConstructor(Context.class);
                    map.put(921352319, constructor);
                }
                threatDetection = ((Constructor) constructor).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            ThreatDetection = threatDetection;
            Object secondary;
            try {
                Object[] args = {context};
                Object constructor = map.get(-468752298);
                if (constructor == null) {
                    int offset = 23 - Gravity.getAbsoluteGravity(0, 0);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    constructor = ((Class) ReflectionCache.loadClass(offset,
                            (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 41065),
                            221 - TextUtils.getOffsetAfter("", 0))).getDeclaredConstructor(Context.class);
                    map.put(-468752298, constructor);
                }
                secondary = ((Constructor) constructor).newInstance(args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            secondaryProvider = secondary;
        } catch (Throwable throwable) {
            // The constructor declares no checked exceptions, so sneakyThrow lets any checked
            // Throwable from the reflective steps escape without wrapping.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected Object clone() {
        try {
            // With cloneOffset left at 1, cloneIndex = (1 + 39) % 128 = 40, which is even, so the
            // branch that returns super.clone() is the one taken.
            cloneIndex = (cloneOffset + 39) % 128;
            if (cloneIndex % 2 == 0) {
                return super.clone();
            }
            super.clone();
            throw null;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)", and the
        // method never returns normally.
        throw (T) thrown;
    }
}
