/*
 * Binds a log screen's layout to typed fields. inflate builds the view tree from
 * R.layout.activity_log, adds it to a parent if asked, then hands it to bind. bind finds the clear
 * button, log text and scroll view by id and wraps them with the root LinearLayout. If a child is
 * missing, bind runs decode to build a message prefix and throws NullPointerException. decode gets
 * each per-character step from methods looked up by reflection through ReflectionCache;
 * decodeBytes derives their names from encodedBytes. Static counters, stepped modulo 128 and
 * shared by the methods, choose branches by their parity.
 */
package io.unico.internal;

import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.unico.liveness.sdk.R;

import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.CipherState;

public final class ActivityLogBinding implements ViewBinding {
    /**
     * decodeBytes reads this array. initEncodedBytes sets it to an empty array in the static
     * initializer, so it is non-null before any method runs.
     */
    private static byte[] encodedBytes = null;
    private static int encodedOffset = 0;
    /**
     * Counters stay in 0..127: each update adds a constant to one counter of a pair and stores the
     * sum modulo 128 in the other. All values start non-negative, so the remainder is never
     * negative.
     */
    private static int decodeCounterShadow;
    private static int decodeCounter;
    private static int branchCounter;
    private static int branchCounterShadow;
    /**
     * decode xors each of these three masks with the same 64-bit constant and folds all three
     * results into every output char.
     */
    private static char maskChar;
    private static long maskLong;
    private static int maskInt;
    @NonNull
    public final Button clearButton;
    @NonNull
    public final TextView logText;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final ScrollView scrollView;

    /**
     * Only bind calls this, and only after every child lookup returned non-null, so all four
     * fields hold views.
     */
    private ActivityLogBinding(@NonNull LinearLayout rootLayout, @NonNull Button button, @NonNull TextView textView, @NonNull ScrollView scrollView) {
        this.rootLayout = rootLayout;
        this.clearButton = button;
        this.logText = textView;
        this.scrollView = scrollView;
    }

    @NonNull
    public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
        int step = branchCounter + 77;
        branchCounterShadow = step % 128;
        int parity = step % 2;
        ActivityLogBinding inflate = inflate(inflater, null, false);
        int nextStep = branchCounterShadow + 47;
        branchCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return inflate;
    }

    @NonNull
    private static ActivityLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View inflate = inflater.inflate(R.layout.activity_log, parent, false);
        // The parent must be non-null when attachToParent is true, because addView is called on
        // it.
        if ((attachToParent ? 'T' : ' ') != ' ') {
            int step = branchCounter + 7;
            branchCounterShadow = step % 128;
            boolean evenStep = false;
            if (step % 2 == 0) {
                evenStep = true;
            }
            if (evenStep) {
                parent.addView(inflate);
                throw null;
            }
            parent.addView(inflate);
            int nextStep = branchCounter + 79;
            branchCounterShadow = nextStep % 128;
            int nextParity = nextStep % 2;
        }
        // bind does the child lookups on the fresh tree whether or not it was attached.
        ActivityLogBinding bind = bind(inflate);
        return bind;
    }

    // 解码混淆字符串, 结果写入 result[0]
    private static void decode(String table, int tableShift, String data, String seed, char seedMask, Object[] result) {
        // Only copies of the seed and table arrays are changed, so the caller's strings are left
        // as they were.
        try {
            int step = decodeCounter + 115;
            decodeCounterShadow = step % 128;
            int parity = step % 2;
            char[] seedChars = (char[]) (seed != null ? seed.toCharArray() : seed);
            Object dataValue;
            if ((data != null ? 0 : 1) != 1) {
                int dataStep = decodeCounter + 11;
                decodeCounterShadow = dataStep % 128;
                int dataParity = dataStep % 2;
                dataValue = data.toCharArray();
            } else {
                dataValue = data;
            }
            char[] dataChars = (char[]) dataValue;
            char[] tableChars = (char[]) (table != null ? table.toCharArray() : table);
            CipherState state = new CipherState();
            // A null seed, table or data reaches a .length call on null and throws
            // NullPointerException. The outer catch rethrows it unchanged.
            int seedLength = seedChars.length;
            char[] seedCopy = new char[seedLength];
            int tableLength = tableChars.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength);
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
            // seedMask changes only the first seed char and tableShift only the third table char.
            // The shift wraps as a char, so 65535 plus 2 becomes 1.
            seedCopy[0] ^= seedMask;
            tableCopy[2] += (char) tableShift;
            int dataLength = dataChars.length;
            char[] output = new char[dataLength];
            state.index = 0;
            // One output char is made per data char. state.index is the cursor here and is also
            // the object passed to every reflected method.
            while ((state.index < dataLength ? 0 : 1) != 1) {
                Throwable failure;
                reflection: {
                    Map methodCache;
                    int firstIndex;
                    int secondIndex;
                    try {
                        Object[] firstArgs = {state};
                        methodCache = ReflectionCache.values;
                        // Each reflected Method is looked up once under a fixed int key in the
                        // shared ReflectionCache.values map. Later characters and later calls
                        // reuse it.
                        Object firstMethod = methodCache.get(1666896512);
                        if (firstMethod == null) {
                            Class firstClass = (Class) ReflectionCache.loadClass((ViewConfiguration.getMaximumFlingVelocity() >> 16)
                                    + 1577, (char) TextUtils.getOffsetAfter("", 0),
                                    67 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                            byte length = (byte) encodedBytes.length;
                            Object[] name = new Object[1];
                            decodeBytes((byte) 0, length, (byte) (length - 4), name);
                            firstMethod = firstClass.getMethod((String) name[0], Object.class);
                            methodCache.put(1666896512, firstMethod);
                        }
                        // firstIndex chooses the table char for this step. secondIndex below
                        // chooses which seed and table slots get written back.
                        firstIndex = (Integer) ((Method) firstMethod).invoke(null, firstArgs);
                        Object[] secondArgs = {state};
                        Object secondMethod = methodCache.get(-996840751);
                        if (secondMethod == null) {
                            int classId = 3112 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            Class secondClass = (Class) ReflectionCache.loadClass(classId,
                                    (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)
                                    - 1), 45 - View.resolveSizeAndState(0, 0, 0));
                            byte low = (byte) 0;
                            byte high = (byte) (low + 2);
                            Object[] name = new Object[1];
                            decodeBytes(low, high, (byte) (high - 2), name);
                            secondMethod = secondClass.getMethod((String) name[0], Object.class);
                            methodCache.put(-996840751, secondMethod);
                        }
                        secondIndex = (Integer) ((Method) secondMethod).invoke(null, secondArgs);
                    } catch (Throwable e) {
                        // Leaving the labeled block sends the failure to the unwrapping code after
                        // the loop, skipping the rest of this character.
                        failure = e;
                        break reflection;
                    }
                    // The product is computed in int and fits. The largest char, 65535, times
                    // 32718 is 2,144,174,130, below Integer.MAX_VALUE. index % 4 only reads
                    // seedCopy[0..3], so the seed needs at least four chars.
                    int scaled = seedCopy[state.index % 4] * 32718;
                    char tableChar = tableCopy[firstIndex];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) tableChar;
                        args[1] = scaled;
                        args[0] = state;
                        Object method = methodCache.get(740857616);
                        if (method == null) {
                            Class cls = (Class) ReflectionCache.loadClass(View.combineMeasuredStates(0, 0) + 1331,
                                    (char) (TextUtils.indexOf("", '0') + 31583),
                                    41 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                            byte low = (byte) 0;
                            byte high = (byte) (low + 1);
                            Object[] name = new Object[1];
                            decodeBytes(low, high, (byte) (high - 1), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[3];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            method = cls.getMethod(methodName, parameterTypes);
                            methodCache.put(740857616, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break reflection;
                    }
                    int scaledSecond = seedCopy[secondIndex] * 32718;
                    char secondTableChar = tableCopy[firstIndex];
                    char mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) secondTableChar;
                        args[0] = scaledSecond;
                        Object method = methodCache.get(1084151365);
                        if (method == null) {
                            int classId = 1252 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                            char classKey = (char) (ViewConfiguration.getScrollBarSize() >> 8);
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            Class cls = (Class) ReflectionCache.loadClass(classId, classKey,
                                    36 - (degrees > 0.0 ? 1
                                    : degrees == 0.0 ? 0 : -1));
                            byte low = (byte) 0;
                            byte high = (byte) low;
                            Object[] name = new Object[1];
                            decodeBytes(low, high, (byte) high, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = cls.getMethod(methodName, parameterTypes);
                            methodCache.put(1084151365, method);
                        }
                        mixed = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break reflection;
                    }
                    // The mixed char and state.value are written back into the copies, so each
                    // later character depends on the earlier steps.
                    tableCopy[secondIndex] = mixed;
                    seedCopy[secondIndex] = state.value;
                    int position = state.index;
                    char dataChar = dataChars[position];
                    // The long xor is done in 64 bits. The cast to int and then to char keeps only
                    // the low 16 bits of the result.
                    output[position] = (char) (int) (seedCopy[secondIndex] ^ dataChar ^ (maskLong ^ 0x2d31c7fa8f06bf55L)
                            ^ (int) (maskInt ^ 0x2d31c7fa8f06bf55L)
                            ^ (char) (int) (maskChar ^ 0x2d31c7fa8f06bf55L));
                    state.index = position + 1;
                    int loopStep = decodeCounter + 35;
                    decodeCounterShadow = loopStep % 128;
                    int loopParity = loopStep % 2;
                    continue;
                }
                // Method.invoke wraps an exception thrown by the invoked method in
                // InvocationTargetException. Unwrapping rethrows the original exception.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            result[0] = new String(output);
        } catch (Throwable undeclared) {
            // sneakyThrow rethrows checked throwables without a throws clause. Its return type
            // only lets this line use throw.
            throw sneakyThrow(undeclared);
        }
    }

    // 由 encodedBytes 还原反射用的方法名, 结果写入 result[0]
    private static void decodeBytes(int lengthSeed, int valueSeed, int offsetSeed, Object[] result) {
        // Every caller passes 0 as lengthSeed, which gives a length of 1. The loop then stores
        // only the starting value and returns before reading source.
        int length = 1 - lengthSeed * 2;
        int offset = offsetSeed * 2 + 4;
        // The starting value is 113 minus valueSeed, truncated to a byte when stored.
        int value = 113 - valueSeed;
        byte[] source = encodedBytes;
        byte[] decoded = new byte[length];
        int index = -1;
        int last = length - 1;
        if (source == null) {
            // With no source array, the start value becomes last minus offset instead, and offset
            // moves on by one.
            value = last + -offset++;
        }
        while (true) {
            index++;
            decoded[index] = (byte) value;
            if (index == last) {
                // The hibyte constructor builds each char as hibyte<<8 plus the byte read as
                // unsigned. With hibyte 0, every char is in 0..255.
                result[0] = new String(decoded, 0);
                return;
            }
            // Each later byte subtracts the next source byte from the running value, starting at
            // offset.
            byte delta = source[offset];
            offset++;
            value += -delta;
        }
    }

    /**
     * This runs from the static initializer, so encodedBytes is non-null before decodeBytes first
     * reads it.
     */
    static void initEncodedBytes() {
        encodedBytes = new byte[]{};
        encodedOffset = 156;
    }

    /**
     * The cast to T is erased at runtime, so the throwable goes out unchanged, checked or not.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

    @NonNull
    private static ActivityLogBinding bind(@NonNull View rootView) {
        // Only an odd step takes the lookup path that can return a binding. After a first public
        // inflate, branchCounter is still 0, so step is 51 and odd.
        int step = branchCounter + 51;
        branchCounterShadow = step % 128;
        if ((step % 2 == 0 ? 1 : 32) != 1) {
            // id always holds the last id looked up. When a lookup fails, the message names the
            // first missing child.
            int id = R.id.clearButton;
            Button button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (button != null) {
                id = R.id.logText;
                TextView logText = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (logText != null) {
                    id = R.id.scrollView;
                    ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                    if (scrollView != null) {
                        // The root view is cast directly, so the layout's root must be a
                        // LinearLayout or the cast throws ClassCastException.
                        LinearLayout rootLayout = (LinearLayout) rootView;
                        ActivityLogBinding binding = new ActivityLogBinding(rootLayout, button, logText, scrollView);
                        int nextStep = branchCounterShadow + 1;
                        branchCounter = nextStep % 128;
                        if ((nextStep % 2 != 0 ? 78 : 32) != 32) {
                            try {
                                int quotient = 1 / 0;
                                return binding;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        return binding;
                    }
                }
            }
            // getResourceName turns the missing id into its package:type/entry name for the
            // message.
            String resourceName = rootView.getResources().getResourceName(id);
            int shift = (ViewConfiguration.getLongPressTimeout() >> 16) - 1528606827;
            char mask = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 56879);
            Object[] message;
            Object[] messageHolder = message = new Object[1];
            decode("\0\0\0\0", shift,
                    "",
                    "", mask, message);
            // The decoded prefix is interned, and the resource name is appended to form the
            // exception text.
            String text = ((String) messageHolder[0]).intern().concat(resourceName);
            throw new NullPointerException(text);
        }
        Button button = (Button) ViewBindings.findChildViewById(rootView, R.id.clearButton);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @NonNull
    public LinearLayout getRootLayout() {
        LinearLayout linearLayout;
        int step = branchCounterShadow + 79;
        branchCounter = step % 128;
        if (!(step % 2 == 0)) {
            linearLayout = this.rootLayout;
            int quotient = 42 / 0;
        } else {
            linearLayout = this.rootLayout;
        }
        return linearLayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        LinearLayout rootLayout;
        int step = branchCounter + 111;
        branchCounterShadow = step % 128;
        if (step % 2 == 0) {
            rootLayout = getRootLayout();
            int quotient = 67 / 0;
        } else {
            rootLayout = getRootLayout();
        }
        int nextStep = branchCounterShadow + 83;
        branchCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return rootLayout;
    }

    static {
        // This runs once when the class loads, before any static method. It fills encodedBytes and
        // seeds the counters and masks that decode and the branches read.
        initEncodedBytes();
        decodeCounterShadow = 0;
        decodeCounter = 1;
        branchCounter = 0;
        branchCounterShadow = 1;
        maskChar = '\ubd45';
        maskLong = 3256603884520914773L;
        maskInt = -1895383211;
    }
}
