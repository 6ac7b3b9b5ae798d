/*
 * Turns a JSON object into one of three media models for Gson: parseMedia reads a type field,
 * compares its hash and then its text against candidate names, and passes the object to
 * parseShotSet, parseDocumentPhoto or parseVideo. Each of those reads required and optional fields
 * through the Gson context and throws JsonParseException at the first required one that is absent.
 * Every JSON key and error message is produced at run time, either by decryptText, which runs
 * pairs of 32-bit words through a 16-round Feistel cipher, or by decodeName, which maps characters
 * through reflective calls and a mask. Their worker methods are reached by reflection, and each
 * java.lang.reflect.Method is stored in ReflectionCache.values under a fixed integer key so it is
 * looked up only once. Static step values are moved modulo 128 on many paths, and their parity
 * selects between branches; all of this static state is shared by every instance.
 */
package io.unico.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.unico.liveness.sdk.core.model.OzAbstractMedia;
import io.unico.liveness.sdk.core.model.OzMediaTag;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.CipherState;

/**
 * Gson deserializer that builds the matching OzAbstractMedia subtype from a JSON object.
 */
public final class MediaDeserializer implements JsonDeserializer {
    /**
     * Byte deltas read by decodeLiteral: each output byte after the first adds one entry of this
     * table to the previous value; initTables assigns it from the static block.
     */
    private static byte[] decodeTable = null;
    private static int KEY__DECODE = 0;
    /**
     * recentState and pendingState form a pair: the string decoders set each one from the other
     * plus a constant and reduce it % 128, so once written both stay in 0..127.
     */
    private static int recentState;
    private static int pendingState;
    /**
     * counter and cursorX form a second pair, stepped the same way by parseMedia, parseVideo and
     * deserialize, which set each one from the other.
     */
    private static int counter;
    private static int cursorX;
    /**
     * Source of decryptText's round keys, each mapped through a reflective int-to-int call; inside
     * decryptText the parameter of the same name shadows this field, so only the explicit
     * MediaDeserializer.keys references read it.
     */
    private static int[] keys;
    /**
     * Mask that decodeName folds into every long it produces, by OR on one branch and by XOR with
     * a derived constant on the other.
     */
    private static long keyMask;

    static {
        // Runs first so decodeTable is assigned before any code path can build a reflective method
        // name through decodeLiteral.
        initTables();
        recentState = 0;
        pendingState = 1;
        counter = 0;
        cursorX = 1;
        keys = new int[]{};
        keyMask = -3961688310218043657L;
    }

    // Decrypts a string stored as 32-bit words; the result is written to result[0].
    private static void decryptText(int[] keys, int length, Object[] result) {
        // Any throwable raised in the body, checked ones from reflection included, reaches the
        // outer catch and is passed on unchanged through rethrow, so the method needs no throws
        // clause.
        try {
            // Holds the left and right halves and the block index; it is handed to the reflective
            // helpers as an argument, so they see and change the same values.
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Two chars per input int, because each 32-bit word is split into its high and low
            // 16-bit halves; two words give four chars.
            char[] output = new char[keys.length * 2];
            // Reads the static field, not the keys parameter; the parameter holds the encrypted
            // words.
            int[] processedKeys = MediaDeserializer.keys;
            Throwable failure;
            decrypt: {
                // When the static key array exists, each entry is replaced by the result of a
                // reflective int method, and that resolved copy becomes processedKeys, whose
                // length later sets how many round keys are copied.
                if ((processedKeys != null ? 0 : 1) == 0) {
                    int keyCount = processedKeys.length;
                    int[] resolvedKeys = new int[keyCount];
                    for (int index = 0; (index < keyCount ? 0 : 1) != 1; index++) {
                        int key = processedKeys[index];
                        int resolvedKey;
                        try {
                            Object[] args = {key};
                            Map methods = ReflectionCache.values;
                            // The Method is looked up once and stored in ReflectionCache.values
                            // under this key; later calls find it in the map and skip both class
                            // loading and getMethod.
                            Object method = methods.get(-681077251);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(View.resolveSizeAndState(0, 0, 0) + 1252,
                                        (char) View.resolveSizeAndState(0, 0, 0), MotionEvent.axisFromString("") + 37);
                                byte base = (byte) 3;
                                byte nameCount = (byte) (base - 3);
                                Object[] name = new Object[1];
                                // decodeLiteral builds the method name from base and count; with a
                                // count of 0 the name is one character long and no table entry is
                                // read.
                                decodeLiteral(base, nameCount, (byte) nameCount, name);
                                method = owner.getMethod((String) name[0], int.class);
                                methods.put(-681077251, method);
                            }
                            // invoke with a null receiver calls a static method; an exception
                            // thrown inside it arrives wrapped and is unwrapped after the decrypt
                            // block.
                            resolvedKey = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            // Leaving the decrypt block skips all remaining work and goes straight
                            // to the unwrap-and-rethrow code at its end.
                            break decrypt;
                        }
                        resolvedKeys[index] = resolvedKey;
                    }
                    processedKeys = resolvedKeys;
                }
                // roundKeys takes its length from processedKeys, while its contents come from the
                // second resolution of the static field below.
                int keyCount = processedKeys.length;
                int[] roundKeys = new int[keyCount];
                int[] sourceKeys = MediaDeserializer.keys;
                // Same resolution as the first pass, repeated on a fresh read of the static field;
                // a failure here also leaves through the decrypt label.
                if (sourceKeys != null) {
                    int sourceCount = sourceKeys.length;
                    int[] resolvedKeys = new int[sourceCount];
                    for (int index = 0; index < sourceCount; index++) {
                        int step = pendingState + 55;
                        recentState = step % 128;
                        int parity = step % 2;
                        int key = sourceKeys[index];
                        int resolvedKey;
                        try {
                            Object[] args = {key};
                            Map methods = ReflectionCache.values;
                            Object method = methods.get(-681077251);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", "") + 1252,
                                        (char) Drawable.resolveOpacity(0, 0),
                                        (ViewConfiguration.getScrollDefaultDelay() >> 16) + 36);
                                byte base = (byte) 3;
                                byte nameCount = (byte) (base - 3);
                                Object[] name = new Object[1];
                                decodeLiteral(base, nameCount, (byte) nameCount, name);
                                method = owner.getMethod((String) name[0], int.class);
                                methods.put(-681077251, method);
                            }
                            resolvedKey = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decrypt;
                        }
                        resolvedKeys[index] = resolvedKey;
                    }
                    sourceKeys = resolvedKeys;
                }
                // Both arrays derive from the same static field, so their lengths agree and
                // keyCount entries can be copied.
                System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount);
                state.index = 0;
                // Each pass decrypts one 64-bit block made from two consecutive ints of the keys
                // parameter; state.index is changed only by the reflective call at the end of the
                // pass, so the loop relies on that call to move forward.
                rounds: while (true) {
                    int index = state.index;
                    if ((index < keys.length ? 0 : 1) != 1) {
                        int step = pendingState + 1;
                        recentState = step % 128;
                        int parity = step % 2;
                        // The parameter must hold an even number of ints, since each pass reads
                        // the words at index and index + 1 and splits each into two 16-bit chars.
                        block[0] = (char) (keys[index] >> 16);
                        block[1] = (char) keys[index];
                        block[2] = (char) (keys[index + 1] >> 16);
                        index++;
                        block[3] = (char) keys[index];
                        // Chars promote to non-negative ints, so the high half shifted left plus
                        // the low half rebuilds the word: 0x1234 and 0x5678 give 0x12345678.
                        state.left = (block[0] << 16) + block[1];
                        state.right = (block[2] << 16) + block[3];
                        // reverse is applied to roundKeys before and after the 16 rounds of each
                        // block, so whatever it does to the schedule is applied in pairs per
                        // block.
                        BlowfishMath.reverse(roundKeys);
                        // One Feistel round per key: the left half is XORed with roundKeys[round]
                        // and fed through roundFunction, and the reflective call turns that value
                        // and state into the new right half while the old right half moves to the
                        // left; roundKeys therefore needs at least 18 entries, indices 0 to 17.
                        for (int round = 0; round < 16; round++) {
                            int roundStep = recentState + 75;
                            pendingState = roundStep % 128;
                            int roundParity = roundStep % 2;
                            int mixed = BlowfishMath.roundFunction(state.left ^= roundKeys[round]);
                            int newRight;
                            try {
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = mixed;
                                args[0] = state;
                                Map methods = ReflectionCache.values;
                                Object method = methods.get(1894457693);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass(933 - KeyEvent.keyCodeFromString(""),
                                            (char) (58111 - ImageFormat.getBitsPerPixel(0)),
                                            (ViewConfiguration.getScrollDefaultDelay() >> 16) + 52);
                                    byte base = (byte) 2;
                                    byte nameCount = (byte) (base - 2);
                                    Object[] name = new Object[1];
                                    decodeLiteral(base, nameCount, (byte) nameCount, name);
                                    method = owner.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    methods.put(1894457693, method);
                                }
                                // Four-argument static call with state in three slots and the
                                // mixed value in slot 1; it returns the boxed new right half.
                                newRight = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                // Leaves the round loop; control passes to the unwrap-and-rethrow
                                // code after the decrypt block.
                                break rounds;
                            }
                            state.left = state.right;
                            state.right = newRight;
                        }
                        // After the rounds the last swap is undone and the halves are whitened
                        // with roundKeys[16] and roundKeys[17], the final step of the Feistel
                        // network.
                        int left = state.left;
                        int swapped = state.left = state.right;
                        state.right = left;
                        int right = left ^ roundKeys[16];
                        state.right = right;
                        int newLeft = swapped ^ roundKeys[17];
                        state.left = newLeft;
                        // The unsigned shift takes the high 16 bits without sign extension; the
                        // char casts then keep exactly 16 bits of each half.
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (right >>> 16);
                        block[3] = (char) right;
                        BlowfishMath.reverse(roundKeys);
                        // The position comes from state.index, so the four chars of the first
                        // block fill output[0] to output[3].
                        int position = state.index;
                        output[position * 2] = block[0];
                        output[position * 2 + 1] = block[1];
                        output[position * 2 + 2] = block[2];
                        output[position * 2 + 3] = block[3];
                        // This two-argument reflective call is the only step that changes
                        // state.index; continue then starts the next block.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methods = ReflectionCache.values;
                            Object method = methods.get(-1141147772);
                            if (method == null) {
                                int classIndex = 199 - ImageFormat.getBitsPerPixel(0);
                                float maxVolume = AudioTrack.getMaxVolume();
                                method = ((Class) ReflectionCache.loadClass(classIndex,
                                        (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                                        -16777172 - Color.rgb(0, 0, 0))).getMethod("", Object.class, Object.class);
                                methods.put(-1141147772, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                    }
                    // Reached once state.index is no longer below the word count; length trims the
                    // output, so two words give four chars and a length of 3 keeps the first
                    // three.
                    result[0] = new String(output, 0, length);
                    return;
                }
            }
            // InvocationTargetException carries the target's own exception as its cause; throwing
            // the cause hands callers the original error rather than the reflection wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes an obfuscated string character by character; the result is written to result[0].
    private static void decodeName(String namePlain, int length, Object[] result) {
        // Two passes over the characters: the first maps each char to a long through a cached
        // reflective call and folds in keyMask, the second keeps the low 16 bits of each long as a
        // char; state, seeded with the length argument, is passed to every helper.
        try {
            int step = pendingState + 19;
            recentState = step % 128;
            int parity = step % 2;
            char[] chars = (char[]) (namePlain != null ? namePlain.toCharArray() : namePlain);
            CipherState state = new CipherState();
            state.seed = length;
            int count = chars.length;
            // One long per input char, filled in index order by the first pass and read back in
            // the same order by the second.
            long[] longValues = new long[count];
            state.index = 0;
            Throwable failure;
            while (true) {
                int index = state.index;
                // The first pass ends when state.index reaches the char count; state.index is then
                // reset to 0 for the second pass.
                if ((index < chars.length ? 1 : 0) == 0) {
                    char[] decoded = new char[count];
                    state.index = 0;
                    while (true) {
                        int position = state.index;
                        // The 55 and 63 values only encode a flag: 63 means the index has passed
                        // the last char, so the finished string is returned.
                        if ((position < chars.length ? 55 : 63) == 63) {
                            result[0] = new String(decoded);
                            return;
                        }
                        // The int-then-char cast keeps only the low 16 bits, so any higher bits
                        // left by the mask step are dropped.
                        decoded[position] = (char) (int) longValues[position];
                        // As in the first pass, the loop relies on this call to move state.index;
                        // a failure leaves both loops and goes to the unwrap code.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map methods = ReflectionCache.values;
                            Object method = methods.get(1673067087);
                            if (method == null) {
                                int classIndex = 3073 - View.resolveSize(0, 0);
                                char classKey = (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 47205);
                                long uptimeMillis = SystemClock.uptimeMillis();
                                Class owner = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                        40 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                                byte base = (byte) 0;
                                byte nameCount = (byte) base;
                                Object[] name = new Object[1];
                                decodeLiteral(base, nameCount, (byte) nameCount, name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(1673067087, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                        int nextStep = pendingState + 107;
                        recentState = nextStep % 128;
                        int nextParity = nextStep % 2;
                    }
                    break;
                }
                int branchStep = pendingState + 31;
                recentState = branchStep % 128;
                // The parity of the stepped value picks one of two mask rules for this char; both
                // branches fetch the encoded value in the same way.
                if (branchStep % 2 != 0) {
                    char current = chars[index];
                    Map methods;
                    long encoded;
                    try {
                        Object[] args = new Object[3];
                        args[2] = state;
                        args[1] = state;
                        args[0] = (int) current;
                        methods = ReflectionCache.values;
                        Object method = methods.get(-629572220);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(3532 - (ViewConfiguration.getTouchSlop() >> 8),
                                    (char) ((ViewConfiguration.getTouchSlop() >> 8) + 51161),
                                    TextUtils.getOffsetBefore("", 0) + 44))
                                    .getMethod("", int.class, Object.class, Object.class);
                            methods.put(-629572220, method);
                        }
                        // The reflective call takes the char as an int plus state twice and
                        // returns a boxed Long.
                        encoded = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                    // keyMask's magnitude is below the divisor's, so the remainder equals keyMask
                    // itself and this is an OR with keyMask.
                    longValues[index] = encoded | MediaDeserializer.keyMask % -4080913036837688673L;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = methods.get(1673067087);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getMaximumDrawingCacheSize()
                                    >> 24) + 3073, (char) (47205 - (ViewConfiguration.getEdgeSlop() >> 16)),
                                    39 - TextUtils.getOffsetAfter("", 0));
                            byte base = (byte) 0;
                            byte nameCount = (byte) base;
                            Object[] name = new Object[1];
                            decodeLiteral(base, nameCount, (byte) nameCount, name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(1673067087, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Moves on to the next char; a failure here is kept in failure, and the
                        // break below leads to the unwrap code.
                        continue;
                    } catch (Throwable thrown) {
                        failure = thrown;
                    }
                } else {
                    char current = chars[index];
                    Map methods;
                    long encoded;
                    try {
                        Object[] args = new Object[3];
                        args[2] = state;
                        args[1] = state;
                        args[0] = (int) current;
                        methods = ReflectionCache.values;
                        Object method = methods.get(-629572220);
                        if (method == null) {
                            int classIndex = 3532 - View.MeasureSpec.getSize(0);
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            method = ((Class) ReflectionCache.loadClass(classIndex,
                                    (char) (51161 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)),
                                    44 - (ViewConfiguration.getLongPressTimeout() >> 16)))
                                    .getMethod("", int.class, Object.class, Object.class);
                            methods.put(-629572220, method);
                        }
                        encoded = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                    // XOR with keyMask XORed with a constant; XOR is its own inverse, so applying
                    // the same combined mask again would restore encoded.
                    longValues[index] = encoded ^ (MediaDeserializer.keyMask ^ 0xc75daf36f0076a9fL);
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = methods.get(1673067087);
                        if (method == null) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            int classIndex = 3074 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                            char classKey = (char) (47205 - TextUtils.indexOf("", "", 0, 0));
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class owner = (Class) ReflectionCache.loadClass(classIndex, classKey,
                                    (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 39);
                            byte base = (byte) 0;
                            byte nameCount = (byte) base;
                            Object[] name = new Object[1];
                            decodeLiteral(base, nameCount, (byte) nameCount, name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(1673067087, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable thrown) {
                        failure = thrown;
                    }
                }
                break;
            }
            // Same unwrapping as in decryptText: the wrapped exception's cause is rethrown when
            // present, otherwise the throwable itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads a media tag, a hash string and a string list, each required and checked in that order,
     * then an optional type string and an optional string-to-string map; the first missing
     * required value throws JsonParseException with its own message. A null context leaves every
     * value null, so it always fails at the tag check.
     */
    private static OzAbstractMedia.OzShotSet parseShotSet(JsonDeserializationContext context, JsonObject mediaObj) {
        Object creator = OzAbstractMedia.OzShotSet.CREATOR;
        // Starts as null so that an absent or null map, or a null context, falls back to the empty
        // map below.
        Map extraProperties = null;
        OzMediaTag mediaTag;
        if (context != null) {
            int[] data = {1708367077, -1647760820};
            int length = Color.alpha(0) + 3;
            Object[] decoded = new Object[1];
            decryptText(data, length, decoded);
            // The key is decrypted at run time; if it is absent, get returns null and Gson turns a
            // null element into a null result, which leads to the missing-tag throw.
            mediaTag = (OzMediaTag) context.deserialize(mediaObj.get(((String) decoded[0]).intern()), OzMediaTag.class);
        } else {
            mediaTag = null;
        }
        if (mediaTag != null) {
            String hashCode;
            if (context != null) {
                int[] data = {};
                int length = 11 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                Object[] decoded = new Object[1];
                decryptText(data, length, decoded);
                hashCode = (String) context.deserialize(mediaObj.get(((String) decoded[0]).intern()), String.class);
            } else {
                hashCode = null;
            }
            if (hashCode != null) {
                List images;
                if (context != null) {
                    int seed = KeyEvent.keyCodeFromString("") + 41771;
                    Object[] decoded = new Object[1];
                    decodeName("", seed, decoded);
                    // getParameterized builds the List of String type, so Gson converts each
                    // element to a String rather than to its default element type.
                    images = (List) context.deserialize(mediaObj.get(((String) decoded[0]).intern()),
                            TypeToken.getParameterized(List.class, String.class).getType());
                } else {
                    images = null;
                }
                if (images != null) {
                    String type;
                    if (context != null) {
                        int[] data = {-1326939800, -1240009959};
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        int length = 5 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
                        Object[] decoded = new Object[1];
                        decryptText(data, length, decoded);
                        type = (String) context.deserialize(mediaObj.get(((String) decoded[0]).intern()), String.class);
                    } else {
                        type = null;
                    }
                    if (context != null) {
                        float minVolume = AudioTrack.getMinVolume();
                        int seed = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 22027;
                        Object[] decoded = new Object[1];
                        decodeName("", seed, decoded);
                        // Map of String to String type, built the same way as the list type above.
                        extraProperties = (Map) context.deserialize(mediaObj.get(((String) decoded[0]).intern()),
                                TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                    }
                    if (extraProperties == null) {
                        // Ensures the constructor never receives a null map.
                        extraProperties = MapsKt.emptyMap();
                    }

                    // The two arguments between type and the map are always passed as null.
                    return new OzAbstractMedia.OzShotSet(mediaTag, hashCode, images, type, null, null, extraProperties);
                }
                // Reached when the string list is null or absent.
                int seed = TextUtils.indexOf("", "") + 49597;
                Object[] decoded = new Object[1];
                decodeName("", seed, decoded);
                String message = ((String) decoded[0]).intern();
                throw new JsonParseException(message);
            }
            // Reached when the hash string is null or absent.
            int seed = 35051 - KeyEvent.keyCodeFromString("");
            Object[] decoded = new Object[1];
            decodeName("", seed, decoded);
            String message = ((String) decoded[0]).intern();
            throw new JsonParseException(message);
        }
        // Reached when the media tag is null, absent, or when context is null.
        int seed = 26017 - ExpandableListView.getPackedPositionType(0L);
        Object[] decoded = new Object[1];
        decodeName("", seed, decoded);
        String message = ((String) decoded[0]).intern();
        throw new JsonParseException(message);
    }

    /**
     * Accepts only a JsonObject, reads its type field and dispatches to one of three parsers; any
     * other element or an unmatched type throws JsonParseException.
     */
    @NotNull
    private static OzAbstractMedia parseMedia(@Nullable JsonElement element, @Nullable Type typeOfT,
            @Nullable JsonDeserializationContext context) {
        // Works from a snapshot of counter; the stepped values are written to cursorX, and their
        // parity chooses between branches.
        int counterValue = counter;
        int step = counterValue + 39;
        cursorX = step % 128;
        invalid: {
            if ((step % 2 == 0 ? 98 : 12) != 12) {
                boolean isObject = element instanceof JsonObject;
                int objectFlag;
                try {
                    int trap = 15 / 0;
                    objectFlag = isObject ? 1 : 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (objectFlag == 0) {
                    break invalid;
                }
            } else if (!(element instanceof JsonObject)) {
                // A non-object element, null included, leaves the invalid block and reaches the
                // final throw.
                break invalid;
            }
            counterValue += 113;
            cursorX = counterValue % 128;
            unknownType: {
                String type;
                // The parity chooses how the length of the decrypted key is computed; both
                // branches decrypt the same two words.
                if ((counterValue % 2 == 0 ? 0 : 1) != 0) {
                    JsonObject mediaObj = (JsonObject) element;
                    int[] data = {-605969523, 651715163};
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    int length = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 3;
                    Object[] decoded = new Object[1];
                    decryptText(data, length, decoded);
                    // getAsString reads the type value; a null result is sent to the unknown-type
                    // throw.
                    type = mediaObj.get(((String) decoded[0]).intern()).getAsString();
                    if (type == null) {
                        break unknownType;
                    }
                } else {
                    JsonObject mediaObj = (JsonObject) element;
                    int[] data = {-605969523, 651715163};
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    int length = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) * 2;
                    Object[] decoded = new Object[1];
                    decryptText(data, length, decoded);
                    type = mediaObj.get(((String) decoded[0]).intern()).getAsString();
                    if ((type != null ? 72 : 80) == 80) {
                        break unknownType;
                    }
                }
                // The hash is compared first so that one int check narrows the choice to a single
                // candidate, and equals then rules out a different string that happens to share
                // that hash.
                int typeHash = type.hashCode();
                OzAbstractMedia media;
                // Any unmatched hash, or a match whose equals check fails, falls through to the
                // unknown-type throw.
                if (typeHash != 3529466) {
                    if (typeHash != 106642994) {
                        if (typeHash == 112202875) {
                            int[] data = {};
                            int length = 5 - Drawable.resolveOpacity(0, 0);
                            Object[] decoded = new Object[1];
                            decryptText(data, length, decoded);
                            if (type.equals(((String) decoded[0]).intern())) {
                                media = parseVideo(context, (JsonObject) element);
                                return media;
                            }
                        }
                    } else {
                        int[] data = {};
                        int length = 5 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                        Object[] decoded = new Object[1];
                        decryptText(data, length, decoded);
                        if (type.equals(((String) decoded[0]).intern())) {
                            media = parseDocumentPhoto(context, (JsonObject) element);
                            return media;
                        }
                        int nextStep = counter + 3;
                        cursorX = nextStep % 128;
                        int nextParity = nextStep % 2;
                    }
                } else {
                    int seed = 58921 - TextUtils.getOffsetBefore("", 0);
                    Object[] decoded = new Object[1];
                    decodeName("", seed, decoded);
                    if (type.equals(((String) decoded[0]).intern())) {
                        media = parseShotSet(context, (JsonObject) element);
                        return media;
                    }
                }
            }
            // Reached for an unrecognised or null type value; the message is decrypted like the
            // keys.
            int[] data = {};
            int length = (byte) KeyEvent.getModifierMetaStateMask() + 29;
            Object[] decoded = new Object[1];
            decryptText(data, length, decoded);
            String message = ((String) decoded[0]).intern();
            throw new JsonParseException(message);
        }
        // Reached when the element is not a JsonObject.
        int[] data = {};
        int length = 28 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        Object[] decoded = new Object[1];
        decryptText(data, length, decoded);
        String message = ((String) decoded[0]).intern();
        throw new JsonParseException(message);
    }

    /**
     * Requires a media tag, a hash string and a string list; the type, duration and msg strings
     * may be null, and the map is optional and defaults to empty. All optional strings are read
     * before the list is checked, and a null context fails at the tag check.
     */
    private static OzAbstractMedia.OzVideo parseVideo(JsonDeserializationContext context, JsonObject mediaObj) {
        OzMediaTag mediaTag;
        if (context != null) {
            int[] data = {1708367077, -1647760820};
            int length = View.getDefaultSize(0, 0) + 3;
            Object[] decoded = new Object[1];
            decryptText(data, length, decoded);
            mediaTag = (OzMediaTag) context.deserialize(mediaObj.get(((String) decoded[0]).intern()), OzMediaTag.class);
        } else {
            mediaTag = null;
        }
        if (mediaTag != null) {
            String hashCode;
            // The comparison is true exactly when context is null.
            if ((context != null ? 1 : 0) != 1) {
                hashCode = null;
            } else {
                int[] data = {};
                int length = TextUtils.indexOf("", '0', 0) + 10;
                Object[] decoded = new Object[1];
                decryptText(data, length, decoded);
                hashCode = (String) context.deserialize(mediaObj.get(((String) decoded[0]).intern()), String.class);
            }
            if (hashCode != null) {
                String type;
                if (context != null) {
                    int seed = Color.rgb(0, 0, 0) + 16788947;
                    Object[] decoded = new Object[1];
                    decodeName("", seed, decoded);
                    type = (String) context.deserialize(mediaObj.get(((String) decoded[0]).intern()), String.class);
                } else {
                    type = null;
                }
                String duration;
                if (context != null) {
                    // Steps counter from cursorX before the duration key is decrypted.
                    int step = cursorX + 33;
                    counter = step % 128;
                    int parity = step % 2;
                    int[] data = {};
                    int length = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 18;
                    Object[] decoded = new Object[1];
                    decryptText(data, length, decoded);
                    duration = (String) context.deserialize(mediaObj.get(((String) decoded[0]).intern()), String.class);
                } else {
                    duration = null;
                }
                String msg;
                if (context != null) {
                    int[] data = {-1326939800, -1240009959};
                    int length = 4 - TextUtils.getCapsMode("", 0, 0);
                    Object[] decoded = new Object[1];
                    decryptText(data, length, decoded);
                    msg = (String) context.deserialize(mediaObj.get(((String) decoded[0]).intern()), String.class);
                } else {
                    msg = null;
                }
                List fileLocations;
                if (context != null) {
                    // Steps cursorX from counter before the list key is decoded.
                    int step = counter + 43;
                    cursorX = step % 128;
                    int parity = step % 2;
                    int seed = View.getDefaultSize(0, 0) + 41771;
                    Object[] decoded = new Object[1];
                    decodeName("", seed, decoded);
                    fileLocations = (List) context.deserialize(mediaObj.get(((String) decoded[0]).intern()),
                            TypeToken.getParameterized(List.class, String.class).getType());
                } else {
                    fileLocations = null;
                }
                // Only the list is checked after the optional strings; the type, duration and msg
                // values pass through even when null.
                if (fileLocations != null) {
                    Map extraProperties;
                    if (context != null) {
                        int step = counter + 59;
                        cursorX = step % 128;
                        int parity = step % 2;
                        int seed = TextUtils.indexOf("", '0') + 22028;
                        Object[] decoded = new Object[1];
                        decodeName("", seed, decoded);
                        extraProperties = (Map) context.deserialize(mediaObj.get(((String) decoded[0]).intern()),
                                TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                        int nextStep = cursorX + 121;
                        counter = nextStep % 128;
                        int nextParity = nextStep % 2;
                    } else {
                        extraProperties = null;
                    }
                    if (extraProperties == null) {
                        int step = counter + 99;
                        cursorX = step % 128;
                        if (step % 2 == 0) {
                            extraProperties = MapsKt.emptyMap();
                            try {
                                int trap = 23 / 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else {
                            extraProperties = MapsKt.emptyMap();
                        }
                    }
                    // The constructor order differs from the read order: tag, hash, type,
                    // duration, list, msg, two nulls, then the map.
                    return new OzAbstractMedia.OzVideo(mediaTag, hashCode, type, duration, fileLocations, msg, null, null, extraProperties);
                }
                // Reached when the string list is null or absent.
                int[] data = {};
                int length = (byte) KeyEvent.getModifierMetaStateMask() + 48;
                Object[] decoded = new Object[1];
                decryptText(data, length, decoded);
                String message = ((String) decoded[0]).intern();
                throw new JsonParseException(message);
            }
            // Reached when the hash string is null or absent.
            int[] data = {};
            long uptimeMillis = SystemClock.uptimeMillis();
            int length = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 41;
            Object[] decoded = new Object[1];
            decryptText(data, length, decoded);
            String message = ((String) decoded[0]).intern();
            throw new JsonParseException(message);
        }
        // Reached when the media tag is null, absent, or when context is null.
        int[] data = {};
        int length = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 36;
        Object[] decoded = new Object[1];
        decryptText(data, length, decoded);
        String message = ((String) decoded[0]).intern();
        throw new JsonParseException(message);
    }

    /**
     * Requires a media tag, a filename string and a string list, in that order, and reads an
     * optional string-to-string map that defaults to empty; each missing required value throws
     * JsonParseException with its own message, and a null context fails at the tag check.
     */
    private static OzAbstractMedia.OzDocumentPhoto parseDocumentPhoto(JsonDeserializationContext context, JsonObject mediaObj) {
        Object creator = OzAbstractMedia.OzDocumentPhoto.CREATOR;
        // Starts as null so that an absent map, or a null context, is replaced by the empty map
        // below.
        Map extraProperties = null;
        OzMediaTag mediaTag;
        if (context != null) {
            int[] data = {1708367077, -1647760820};
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            int length = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 2;
            Object[] decoded = new Object[1];
            decryptText(data, length, decoded);
            mediaTag = (OzMediaTag) context.deserialize(mediaObj.get(((String) decoded[0]).intern()), OzMediaTag.class);
        } else {
            mediaTag = null;
        }
        if (mediaTag != null) {
            String filename;
            if (context != null) {
                int seed = 48449 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                Object[] decoded = new Object[1];
                decodeName("", seed, decoded);
                filename = (String) context.deserialize(mediaObj.get(((String) decoded[0]).intern()), String.class);
            } else {
                filename = null;
            }
            if (filename != null) {
                List fileLocations;
                if (context != null) {
                    // The list key is decoded with the same seed constant that parseShotSet and
                    // parseVideo use for their list fields.
                    int seed = 41771 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                    Object[] decoded = new Object[1];
                    decodeName("", seed, decoded);
                    fileLocations = (List) context.deserialize(mediaObj.get(((String) decoded[0]).intern()),
                            TypeToken.getParameterized(List.class, String.class).getType());
                } else {
                    fileLocations = null;
                }
                if (fileLocations != null) {
                    if (context != null) {
                        int seed = Color.alpha(0) + 22027;
                        Object[] decoded = new Object[1];
                        decodeName("", seed, decoded);
                        extraProperties = (Map) context.deserialize(mediaObj.get(((String) decoded[0]).intern()),
                                TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                    }
                    if (extraProperties == null) {
                        extraProperties = MapsKt.emptyMap();
                    }

                    // Built from the three required values and the map, which is never null at
                    // this point.
                    return new OzAbstractMedia.OzDocumentPhoto(mediaTag, filename, fileLocations, extraProperties);
                }
                // Reached when the string list is null or absent.
                int[] data = {};
                int length = 55 - View.combineMeasuredStates(0, 0);
                Object[] decoded = new Object[1];
                decryptText(data, length, decoded);
                String message = ((String) decoded[0]).intern();
                throw new JsonParseException(message);
            }
            // Reached when the filename is null or absent.
            int[] data = {};
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int length = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 50;
            Object[] decoded = new Object[1];
            decryptText(data, length, decoded);
            String message = ((String) decoded[0]).intern();
            throw new JsonParseException(message);
        }
        // Reached when the media tag is null, absent, or when context is null.
        int[] data = {};
        int length = ImageFormat.getBitsPerPixel(0) + 45;
        Object[] decoded = new Object[1];
        decryptText(data, length, decoded);
        String message = ((String) decoded[0]).intern();
        throw new JsonParseException(message);
    }

    /**
     * Gson entry point: delegates to parseMedia, which returns a model or throws
     * JsonParseException, and steps counter from cursorX before and after that call; the raw
     * JsonDeserializer interface gives it an Object return type.
     */
    @Override
    public Object deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext context) {
        int step = cursorX + 47;
        counter = step % 128;
        int parity = step % 2;
        int zero = 0;
        int evenFlag = parity != 0 ? 0 : 1;
        OzAbstractMedia ozAbstractMedia = parseMedia(jsonElement, type, context);
        if (evenFlag == 0) {
            try {
                int trap = 8 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int nextStep = cursorX + 115;
        counter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : zero) == 1) {
            return ozAbstractMedia;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a short string from the decode table, used as a reflective method name.
    private static void decodeLiteral(short base, byte count, byte start, Object[] result) {
        // Each output byte is the previous value plus the next table entry, starting from 119 -
        // base; the length is count * 2 + 1, and index starts at 3 - start * 3 and is increased
        // before each read, so the first entry read is at 4 - start * 3. With count 0 one byte is
        // produced and the table is never read; with count 1 three bytes use two entries.
        byte[] table = decodeTable;
        int value = 119 - base;
        int length = count * 2 + 1;
        int index = 3 - start * 3;
        byte[] bytes = new byte[length];
        int position = -1;
        int last = length - 1;
        if (table == null) {
            value += last;
            position = -1;
        }
        while (true) {
            index++;
            position++;
            bytes[position] = (byte) value;
            if (position == last) {
                // The hibyte constructor with 0 makes each char equal to the unsigned value of its
                // byte.
                result[0] = new String(bytes, 0);
                return;
            }
            value = table[index] + value;
        }
    }

    /**
     * Called from the static block before the other fields are set; assigns the table that
     * decodeLiteral reads and sets KEY__DECODE.
     */
    static void initTables() {
        decodeTable = new byte[]{};
        KEY__DECODE = 120;
    }

    /**
     * Type erasure removes the cast, so any throwable, checked ones included, propagates unchanged
     * without a throws clause; the RuntimeException return type lets callers write throw
     * rethrow(e) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
