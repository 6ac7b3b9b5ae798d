/*
 * Runs one step of camera shutdown as a Kotlin coroutine body: on its first and only state it
 * checks the resumption result, calls CameraSession.startdefault on the session it was built with,
 * and completes with Unit. create makes a fresh instance bound to the same session, and
 * invoke(scope, continuation) builds one through create and runs invokeSuspend on the caller's
 * thread. Any other state raises an IllegalStateException whose message comes from decryptWithKey.
 * That helper turns each input char into a long and back through static methods found by
 * reflection and cached in ReflectionCache.values, with a CipherState carrying the key and the
 * position between calls. Static counters are shared by every instance and kept below 128.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CameraCloseCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Filled by initKeys from the static block; decodeString reads keyBytes as its table of step
     * bytes.
     */
    private static byte[] keyBytes;
    private static int keySeed;
    /**
     * Each update takes a sum modulo 128, so these counters stay within 0..127 while the sums are
     * non-negative.
     */
    private static int sequenceA;
    private static int sequenceB;
    private static int counterA;
    private static int counterB;
    private static long keyMask;
    /**
     * Coroutine state; 0 is the only state that does work.
     */
    private int label;
    /**
     * Passed on by create, so every copy acts on the same session.
     */
    private final CameraSession session;

    static {
        initKeys();
        sequenceA = 0;
        sequenceB = 1;
        counterA = 0;
        counterB = 1;
        keyMask = -3650964954155893583L;
    }

    CameraCloseCoroutine(CameraSession cameraSession,
            Continuation<? super CameraCloseCoroutine> continuation) {
        // Arity 2 matches Function2: a scope and a continuation.
        super(2, (Continuation) continuation);
        this.session = cameraSession;
    }

    @Nullable
    private Object invoke(@NotNull CoroutineScope p1, @Nullable Continuation<? super Unit> p2) {
        int i = counterA + 3;
        counterB = i % 128;
        int i2 = i % 2;
        // The result passed to invokeSuspend is Unit, so a fresh instance starts at label 0 and
        // its throwOnFailure check passes.
        Object invokeSuspend = ((CameraCloseCoroutine) (Object) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
        int i3 = counterA + 19;
        counterB = i3 % 128;
        if ((i3 % 2 == 0 ? (char) 31 : 'B') == 'B') {
            return invokeSuspend;
        }
        throw null;
    }

    @Override
    @NotNull
    public final Continuation<Unit> create(@Nullable Object obj, @NotNull Continuation<?> continuation) {
        // A new instance per call keeps label at 0 for each run and leaves this instance's state
        // alone.
        CameraCloseCoroutine cameraCloseCoroutine = new CameraCloseCoroutine(this.session, (Continuation) continuation);
        int i = counterB + 43;
        counterA = i % 128;
        int i2 = i % 2;
        return (Continuation<Unit>) (Continuation) cameraCloseCoroutine;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        int i = counterA + 39;
        counterB = i % 128;
        int i1 = i % 2 == 0 ? 12 : 37;
        // Arguments of any other type fail here with ClassCastException.
        CoroutineScope scope = (CoroutineScope) p1;
        Continuation continuation = (Continuation) p2;
        if (i1 == 37) {
            return invoke(scope, continuation);
        }
        invoke(scope, continuation);
        throw null;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        int i = counterA + 55;
        counterB = i % 128;
        int i2 = i % 2;
        // The marker is not needed because this body never suspends.
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                // A failed Result passed in is rethrown here, so startdefault does not run after a
                // failed resumption.
                ResultKt.throwOnFailure(obj);
                CameraSession.startdefault(this.session);
                Unit unit = Unit.INSTANCE;
                int i3 = counterA + 9;
                counterB = i3 % 128;
                if (i3 % 2 == 0) {
                    int i4 = 68 / 0;
                }
                return unit;
            // Drawable.resolveOpacity returns its argument when both arguments are equal, so the
            // key here is 0 + 51263 = 51263.
            default:
                Object[] objArr = new Object[1];
                decryptWithKey("", Drawable.resolveOpacity(0, 0) + 51263, objArr);
                // intern makes repeated messages share one String instance.
                throw new IllegalStateException(((String) objArr[0]).intern());
        }
    }

    private static void initKeys() {
        keyBytes = new byte[]{};
        keySeed = 153;
    }

    // Decodes the string char by char through reflectively resolved helper methods.
    private static void decryptWithKey(String str, int key, Object[] objArr) {
        try {
            int i = sequenceB + 105;
            int i1 = i % 128;
            sequenceA = i1;
            int i2 = i % 2;
            char[] charArray;
            if (str != null) {
                i1 += 25;
                sequenceB = i1 % 128;
                charArray = str.toCharArray();
                int i4 = sequenceA + 97;
                sequenceB = i4 % 128;
                int i5 = i4 % 2;
            } else {
                charArray = null;
            }
            // The loops never advance pos themselves, so each loop ends only if the reflected step
            // method moves the cursor forward.
            CipherState decodeCursor = new CipherState();
            decodeCursor.key = key;
            int length = charArray.length;
            // The first pass keeps one long per input char; the second pass narrows each one to a
            // char.
            long[] jArr = new long[length];
            decodeCursor.pos = 0;
            while (decodeCursor.pos < charArray.length) {
                int pos = decodeCursor.pos;
                char c = charArray[pos];
                Map values;
                long longValue;
                try {
                    Object[] args = new Object[3];
                    args[2] = decodeCursor;
                    args[1] = decodeCursor;
                    args[0] = (int) c;
                    values = ReflectionCache.values;
                    // The Method is cached under a fixed int key, so reflection runs only on the
                    // first miss and later chars reuse it.
                    Object method = values.get(-811286927);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(3114 - MotionEvent.axisFromString(""),
                                61 - Color.argb(0, 0, 0, 0),
                                (char) (33776 - (ViewConfiguration.getMaximumFlingVelocity() >> 16))))
                                .getMethod("", int.class, Object.class, Object.class);
                        values.put(-811286927, method);
                    }
                    // The reflected method must return a Long; unboxing fails on anything else.
                    longValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    // Method.invoke wraps the callee's exception in InvocationTargetException, so
                    // the cause is thrown to keep the callee's exception type.
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                // keyMask does not change after the static block, so the XOR mask is the same for
                // every char.
                jArr[pos] = longValue ^ (keyMask ^ 0x77e3debc8dcd6632L);
                try {
                    Object[] args = new Object[2];
                    args[1] = decodeCursor;
                    args[0] = decodeCursor;
                    Object method = values.get(2103397338);
                    if (method == null) {
                        int classId = 2246 - View.resolveSizeAndState(0, 0, 0);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class cls = (Class) ReflectionCache.loadClass(classId,
                                50 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                (char) Drawable.resolveOpacity(0, 0));
                        Object[] nameHolder = new Object[1];
                        decodeString((byte) 0, (byte) 0, (byte) 0, nameHolder);
                        method = cls.getMethod((String) nameHolder[0], Object.class, Object.class);
                        values.put(2103397338, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            char[] cArr = new char[length];
            decodeCursor.pos = 0;
            while (decodeCursor.pos < charArray.length) {
                int pos = decodeCursor.pos;
                // The cast keeps the low 16 bits of each long.
                cArr[pos] = (char) (int) jArr[pos];
                try {
                    Object[] args = new Object[2];
                    args[1] = decodeCursor;
                    args[0] = decodeCursor;
                    Map values = ReflectionCache.values;
                    Object method = values.get(2103397338);
                    if (method == null) {
                        // getThreadPriority returns -20..19, so (priority + 20) >> 6 is 0 and this
                        // argument is 49; the char argument is 0 while the touch slop is below
                        // 256.
                        Class cls = (Class) ReflectionCache.loadClass(2246 - View.resolveSizeAndState(0, 0, 0),
                                49 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                (char) (ViewConfiguration.getTouchSlop() >> 8));
                        Object[] nameHolder = new Object[1];
                        decodeString((byte) 0, (byte) 0, (byte) 0, nameHolder);
                        method = cls.getMethod((String) nameHolder[0], Object.class, Object.class);
                        values.put(2103397338, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            String str2 = new String(cArr);
            int i6 = sequenceB + 5;
            sequenceA = i6 % 128;
            if (i6 % 2 == 0) {
                objArr[0] = str2;
                return;
            }
            throw null;
        } catch (Throwable th) {
            // rethrow lets checked exceptions from the reflected calls leave a method that
            // declares none.
            throw rethrow(th);
        }
    }

    // Builds a method name from the key table, one byte at a time.
    private static void decodeString(byte b, byte b2, byte b3, Object[] objArr) {
        // The output length is b2 * 4 + 1, reading starts at index 4 - b * 2, and the first byte
        // is b3 * 4 + 121; each later byte subtracts the next table byte, so b2 = 1 yields five
        // bytes from four table reads.
        int i = (b2 * 4) + 1;
        int i2 = 4 - (b * 2);
        byte[] bArr = keyBytes;
        int i3 = (b3 * 4) + 121;
        byte[] bArr2 = new byte[i];
        int i5 = -1;
        int i4 = i - 1;
        if (bArr == null) {
            int next = i2;
            next++;
            i3 = -i2 + i3;
            i2 = next;
        }
        while (true) {
            i5++;
            bArr2[i5] = (byte) i3;
            if (i5 == i4) {
                // ISO-8859-1 maps each byte to one char in 0..255.
                objArr[0] = new String(bArr2, StandardCharsets.ISO_8859_1);
                return;
            }
            byte b4 = bArr[i2];
            i2++;
            i3 = -b4 + i3;
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so the compiler accepts throwing any Throwable,
        // and the RuntimeException return type lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
