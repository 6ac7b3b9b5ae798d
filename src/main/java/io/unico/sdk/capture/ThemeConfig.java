/*
 * Holds three immutable display flags (border, title, icon), compares and hashes by those flags
 * alone, and builds its toString text from pieces decoded at runtime. The accessors, equals,
 * hashCode and toString also update two static counters, stateIndex and stateFlag, modulo 128;
 * these are shared by all instances, and the parity of each sum chooses which branch runs. decode
 * turns a char array into a String through SymbolPermutation and two helper methods found by
 * reflection and cached in ReflectionCache.values. buildName produces those helper names from the
 * static byte table that initTables sets up during class initialisation.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import io.unico.internal.SymbolPermutation;

public final class ThemeConfig {
    /**
     * Byte table read by buildName as successive step values; assigned by initTables from the
     * static initializer.
     */
    private static byte[] tableBytes = null;
    /**
     * Set to 147 by initTables; decode masks it with 5 to derive buildName seeds, and 147 & 5 = 1.
     */
    private static int tableKey;
    /**
     * decode writes count from countSeed plus a constant, modulo 128; countSeed itself is assigned
     * only in the static initializer.
     */
    private static int count;
    private static int countSeed;
    /**
     * Each update reads stateIndex or stateFlag, adds a constant and stores the sum modulo 128, so
     * both stay in 0 to 127.
     */
    private static int stateIndex;
    private static int stateFlag;
    /**
     * Key given to SymbolPermutation.permute after XOR with a fixed mask, and passed unchanged as
     * the third argument to the first reflective helper.
     */
    private static long decodeKey;
    /**
     * Flags set once by the constructor; equals and hashCode depend on them and nothing else.
     */
    private final boolean showBorder;
    private final boolean showTitle;
    private final boolean showIcon;

    static {
        tableKey = 0;
        // Must follow tableKey = 0, because initTables then sets tableKey to 147; swapping the two
        // lines would leave tableKey at 0 and change the seeds decode derives from it.
        initTables();
        count = 0;
        countSeed = 1;
        stateIndex = 0;
        stateFlag = 1;
        decodeKey = 4229378063318728014L;
    }

    /**
     * Stores the three flags; being final, they never change after construction.
     */
    public ThemeConfig(boolean showBorder, boolean showTitle, boolean showIcon) {
        this.showBorder = showBorder;
        this.showTitle = showTitle;
        this.showIcon = showIcon;
    }

    // Decodes an obfuscated string; the helper methods are resolved reflectively and cached.
    private static void decode(String encoded, int seed, Object[] result) {
        // The whole body sits in one try so any checked Throwable from reflection leaves through
        // sneakyThrow without a throws clause.
        try {
            Object source;
            // A null input is passed on as a null array instead of being converted.
            if ((encoded != null ? 93 : 87) != 93) {
                source = encoded;
            } else {
                // Updates count from countSeed; the parity of the sum selects one of two branches
                // that each call toCharArray.
                int next = countSeed + 1;
                count = next % 128;
                if (next % 2 != 0) {
                    source = encoded.toCharArray();
                    try {
                        int trap = 92 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    source = encoded.toCharArray();
                }
            }
            char[] chars = (char[]) source;
            // decoder carries the loop index and position, and the second helper receives it; the
            // loop ends only when decoder.index reaches decoded.length, and nothing in this method
            // increments it, so the helper has to move it forward.
            CipherState decoder = new CipherState();
            // Permutes the characters with a key derived from decodeKey and the caller's seed
            // before the per-character pass.
            char[] decoded = SymbolPermutation.permute(decodeKey ^ 0x20cfb2083ae7f17cL, chars,
                    seed);
            // The first four characters act as a key block: processing starts at index 4, and the
            // returned String leaves them out.
            decoder.index = 4;
            while (true) {
                int index = decoder.index;
                if ((index < decoded.length ? 24 : 59) == 59) {
                    break;
                }
                int next = countSeed + 107;
                count = next % 128;
                int parity = next % 2;
                // position is the offset into the output, the index less the four-character key
                // block, and is stored in decoder for the helpers.
                int position = decoder.position = index - 4;
                // Each character is XORed with one of the four key characters, chosen by index
                // modulo 4; at index 6, position is 2 and decoded[6] is combined with decoded[2].
                long current = decoded[index] ^ decoded[index % 4];
                long offset = position;
                long key = decodeKey;
                Throwable error;
                invoke: {
                    Map values;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = offset;
                        args[0] = current;
                        // Both helpers are cached in the shared ReflectionCache.values map under
                        // fixed integer keys, so loadClass, buildName and getMethod run only when
                        // a lookup misses.
                        values = ReflectionCache.values;
                        Object cached = values.get(-1163533244);
                        if (cached == null) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            // loadClass arguments come from platform calls reduced to a sign; with
                            // a positive scroll friction and a positive clock reading, the first
                            // two are 1976 and 35.
                            Class target = (Class) ReflectionCache.loadClass((scrollFriction
                                    > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1975,
                                    36 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                    (char) (Color.rgb(0, 0, 0) + 16835641));
                            // With tableKey 147, nameStart is 147 & 5 = 1 and nameLength is 0, and
                            // buildName receives those values.
                            byte nameStart = (byte) (tableKey & 5);
                            byte nameLength = (byte) (nameStart - 1);
                            Object[] nameHolder = new Object[1];
                            buildName(nameStart, nameLength, (byte) nameLength, nameHolder);
                            String methodName = (String) nameHolder[0];
                            // The first helper takes three long parameters, matching the three
                            // values boxed into args.
                            Class[] paramTypes = new Class[3];
                            Class<Long> longType = long.class;
                            paramTypes[0] = longType;
                            paramTypes[1] = longType;
                            paramTypes[2] = longType;
                            cached = target.getMethod(methodName, paramTypes);
                            values.put(-1163533244, cached);
                        }
                        // Static call with a null receiver; its Character result is unboxed as the
                        // replacement character.
                        charValue = (Character) ((Method) cached).invoke(null, args);
                    } catch (Throwable caught) {
                        error = caught;
                        // On any failure the labelled block is left with error set, and the code
                        // after it rethrows.
                        break invoke;
                    }
                    // The processed character is written back in place, so later steps and the
                    // final String see the updated array.
                    decoded[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = decoder;
                        args[0] = decoder;
                        Object cached = values.get(-831259137);
                        if (cached == null) {
                            Class target = (Class) ReflectionCache.loadClass(View.MeasureSpec.makeMeasureSpec(0,
                                    0) + 1259, 44 - TextUtils.getOffsetAfter("", 0),
                                    (char) (29063 - Gravity.getAbsoluteGravity(0, 0)));
                            // The second helper's name comes from buildName with every seed 0, and
                            // it takes two Object parameters, both given the same decoder.
                            byte nameStart = (byte) 0;
                            byte nameLength = (byte) nameStart;
                            Object[] nameHolder = new Object[1];
                            buildName(nameStart, nameLength, (byte) nameLength, nameHolder);
                            cached = target.getMethod((String) nameHolder[0], Object.class, Object.class);
                            values.put(-831259137, cached);
                        }
                        ((Method) cached).invoke(null, args);
                        // Goes on to the next character only after both helpers succeed.
                        continue;
                    } catch (Throwable caught) {
                        error = caught;
                    }
                }
                // Method.invoke wraps a helper's own exception in InvocationTargetException, so
                // the cause is thrown in preference to the wrapper.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Drops the four-character key block, so an array of exactly four yields an empty
            // String; one shorter makes the String constructor throw, which sneakyThrow passes on.
            result[0] = new String(decoded, 4, decoded.length - 4);
        } catch (Throwable undeclared) {
            // Rethrows the original Throwable unchanged, checked exceptions included, without
            // wrapping.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns showTitle after writing stateFlag twice from stateIndex, which stays unchanged; with
     * stateIndex 0, stateFlag becomes 121 and then 81, and the odd sum 81 takes the plain return.
     */
    public final boolean isShowTitle() {
        int index = ThemeConfig.stateIndex;
        int next = index + 121;
        stateFlag = next % 128;
        int parity = next % 2;
        boolean showTitle = this.showTitle;
        int check = index + 81;
        stateFlag = check % 128;
        if ((check % 2 == 0 ? 0 : 1) != 1) {
            try {
                int trap = 60 / 0;
                return showTitle;
            } catch (Throwable e) {
                throw e;
            }
        }
        return showTitle;
    }

    /**
     * The identity check comes before any counter update; otherwise the flags are compared and the
     * counters change.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // For null or a non-ThemeConfig argument, stateIndex is set from stateFlag, and an even
        // sum returns false; with stateFlag 1 the sum is 90.
        if (!(o instanceof ThemeConfig)) {
            int next = stateFlag + 89;
            stateIndex = next % 128;
            if ((next % 2 != 0 ? 1 : 0) != 1) {
                return false;
            }
            try {
                int trap = 62 / 0;
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        ThemeConfig theme = (ThemeConfig) o;
        // The 22 arm is taken only when showBorder differs, and control then falls through to the
        // final return false.
        if ((showBorder != theme.showBorder ? 22 : 50) != 22) {
            if (showTitle != theme.showTitle) {
                return false;
            }
            if (showIcon != theme.showIcon) {
                return false;
            }
            // Once all flags match, stateFlag is set from stateIndex and an odd sum returns true;
            // with stateIndex 0 the sum is 107.
            int next = stateIndex + 107;
            stateFlag = next % 128;
            if (next % 2 != 0) {
                return true;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return false;
    }

    /**
     * Computes 31 * (31 * border + title) + icon with each flag as 0 or 1, so results range from 0
     * to 993; border false, title true, icon false gives 31.
     */
    @Override
    public int hashCode() {
        int borderValue = this.showBorder ? 1 : 0;
        int last = 1;
        // Both ternary arms yield borderValue, so hash is either 31 or 0.
        int hash = ((borderValue != 0 ? 1 : 0) == 1 ? 1 : borderValue) * 31;
        int titleValue = this.showTitle ? 1 : 0;
        // The title counts as 1 either way; this branch only adds a counter update when showTitle
        // is true.
        if (titleValue != 0) {
            int next = stateFlag + 69;
            stateIndex = next % 128;
            int parity = next % 2;
            titleValue = 1;
        }
        int combined = (hash + titleValue) * 31;
        int iconValue = this.showIcon ? 1 : 0;
        // last starts at 1, which already equals the icon value when showIcon is true, so only a
        // false icon overwrites it with 0.
        if ((iconValue != 0 ? 48 : 96) != 48) {
            last = iconValue;
        } else {
            int next = stateIndex + 107;
            stateFlag = next % 128;
            int parity = next % 2;
        }
        return combined + last;
    }

    /**
     * Returns showIcon with no branch, setting stateFlag from stateIndex and then stateIndex from
     * the new stateFlag; from stateIndex 0 they become 121 and 26.
     */
    public final boolean isShowIcon() {
        int next = stateIndex + 121;
        int flag = stateFlag = next % 128;
        int parity = next % 2;
        boolean showIcon = this.showIcon;
        int check = flag + 33;
        stateIndex = check % 128;
        int checkParity = check % 2;
        return showIcon;
    }

    /**
     * Sets stateIndex from stateFlag and returns showBorder when the sum is even; with stateFlag 1
     * the sum is 24.
     */
    public final boolean isShowBorder() {
        int next = stateFlag + 23;
        stateIndex = next % 128;
        if ((next % 2 != 0 ? 28 : 36) != 28) {
            return showBorder;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Joins a decoded prefix, two decoded separators and the three flags as true or false,
     * interning each decoded piece.
     */
    @Override
    @NotNull
    public String toString() {
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int zero = 0;
        Object[] prefixHolder = new Object[1];
        // Each decode seed comes from a platform call; a positive scroll friction gives 0 here,
        // and Color.red(0) gives 0 for the next one.
        decode("",
                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1, prefixHolder);
        String prefix = ((String) prefixHolder[0]).intern();
        boolean showBorder = this.showBorder;
        int red = Color.red(0);
        Object[] firstSeparatorHolder = new Object[1];
        decode("", red,
                firstSeparatorHolder);
        String firstSeparator = ((String) firstSeparatorHolder[0]).intern();
        boolean showTitle = this.showTitle;
        int secondSeed = TextUtils.lastIndexOf("", '0', 0) + 1;
        Object[] secondSeparatorHolder = new Object[1];
        decode("", secondSeed, secondSeparatorHolder);
        String text = prefix + showBorder + firstSeparator + showTitle + ((String) secondSeparatorHolder[0]).intern()
                + showIcon + "";
        // The text is returned when the sum is odd; with stateIndex 0 it is 49.
        int next = stateIndex + 49;
        stateFlag = next % 128;
        if ((next % 2 == 0 ? 1 : zero) != 1) {
            return text;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a helper method name from the byte table.
    private static void buildName(short offsetSeed, short indexSeed, short lengthSeed, Object[] result) {
        // Starting table index, incremented before each read, so with indexSeed 0 the first entry
        // read is tableBytes[4].
        int index = 3 - indexSeed * 3;
        byte[] table = tableBytes;
        // Output length is lengthSeed * 4 + 1, so a lengthSeed of 0 gives a one-byte name built
        // without reading the table.
        int length = lengthSeed * 4 + 1;
        // The first byte is offsetSeed * 4 + 102, and each later byte is the previous value minus
        // the next table entry.
        int value = offsetSeed * 4 + 102;
        byte[] bytes = new byte[length];
        int position;
        if (table == null) {
            value = index + -length;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            index++;
            int nextPosition = position + 1;
            bytes[position] = (byte) value;
            if (nextPosition == length) {
                // new String(byte[], int) uses its second argument as each char's high byte; with
                // 0, every char equals the unsigned value of its byte.
                result[0] = new String(bytes, 0);
                return;
            }
            byte step = table[index];
            position = nextPosition;
            // The subtraction runs in int, and the (byte) cast on the next write keeps only the
            // low eight bits.
            value += -step;
        }
    }

    /**
     * Assigns the name table and sets tableKey to 147; the static initializer calls it right after
     * zeroing tableKey.
     */
    static void initTables() {
        tableBytes = new byte[]{};
        tableKey = 147;
    }

    /**
     * The cast to T is not checked at run time, so the Throwable is thrown as it is; the
     * RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
