/*
 * View binding for layout activity_dorothy. The public inflate inflates the layout without a
 * parent and passes the root to bind, which finds each child by id in a fixed order and builds the
 * binding. If a child is missing, bind gets a message prefix from decode, appends the resource
 * name of the missing id, and throws NullPointerException. decode and decodeName read the static
 * tables, and decode keeps the reflective Methods it looks up in ReflectionCache.values. Every
 * instance shares the static counters, and most methods advance them on each call.
 */
package io.unico.sdk.capture;

import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privora.acessobio_android.R;

import java.lang.reflect.Method;
import java.util.Map;

public final class DorothyRetryBinding implements ViewBinding {
    // Encoded tables used to build method names and messages at runtime.
    private static byte[] nameData;
    private static int nameBase;
    private static short[] encodedShorts;
    // Counters driving the opaque branch checks.
    private static int mixCounter;
    private static int mixState;
    private static int branchState;
    private static int branchCounter;
    /**
     * Stored masked: before use as an index offset, it is XORed with the same 64-bit constant as
     * the table entries.
     */
    private static int keyOffset;
    /**
     * Passed raw as the second argument of the length lookup, but unmasked with the shared
     * constant when it shifts a table-read length.
     */
    private static int keyDelta;
    /**
     * Passed unchanged to the reflective call that produces the first character of a decoded
     * string.
     */
    private static int charSeed;
    private static byte[] encodedBytes;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageView retryIcon;

    @NonNull
    public final LinearLayout retryLoadingContainer;

    @NonNull
    public final TextView retryMessage;

    @NonNull
    public final ProgressBar retryProgress;

    @NonNull
    public final Button retryTryAgainButton;

    @NonNull
    public final LinearLayout retryTryAgainContainer;

    @NonNull
    public final TextView retryWaitMessage;

    @NonNull
    public final ProgressBar captureProgressBar;

    static {
        // Runs once at class load, so the name table and counters are set before any decode or
        // decodeName call.
        initNameData();
        mixCounter = 0;
        mixState = 1;
        branchState = 0;
        branchCounter = 1;
        keyOffset = 4093442;
        keyDelta = -952950177;
        charSeed = 160642221;
        encodedBytes = new byte[]{};
    }

    /**
     * Only bind calls this, and only after every lookup returned non-null. The constructor stores
     * references without copying.
     */
    private DorothyRetryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView retryIcon, @NonNull LinearLayout loadingContainer, @NonNull TextView message, @NonNull ProgressBar progress, @NonNull Button tryAgainButton, @NonNull LinearLayout tryAgainContainer, @NonNull TextView waitMessage, @NonNull ConstraintLayout constraintLayout, @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.retryIcon = retryIcon;
        this.retryLoadingContainer = loadingContainer;
        this.retryMessage = message;
        this.retryProgress = progress;
        this.retryTryAgainButton = tryAgainButton;
        this.retryTryAgainContainer = tryAgainContainer;
        this.retryWaitMessage = waitMessage;
        this.container = constraintLayout;
        this.captureProgressBar = progressBar;
    }

    // Decodes a string from the encoded tables into out[0], using reflectively loaded helpers.
    private static void decode(byte xorKey, short addend, int seed, int offset, int lengthArg, Object[] out) {
        // The outer catch routes every throwable through rethrow, so checked exceptions from
        // reflection escape even though decode declares none.
        try {
            DeviceInfoResult result = new DeviceInfoResult();
            StringBuilder builder = new StringBuilder();
            int keyDelta = DorothyRetryBinding.keyDelta;
            Throwable error;
            // Any failed reflective step breaks out of this block to the code after it. That code
            // rethrows the wrapped cause when there is one, so callers see the target's own
            // exception instead of the reflection wrapper.
            failed: {
                int count;
                try {
                    Object[] args = new Object[2];
                    args[1] = keyDelta;
                    args[0] = lengthArg;
                    Map values = ReflectionCache.values;
                    // Methods are cached under integer keys so each lookup runs once. Key
                    // 210189728 is also used at the later index lookup, so whichever call runs
                    // first fills it for both.
                    Object method = values.get(210189728);
                    if (method == null) {
                        int nameIndex = 103 - View.MeasureSpec.makeMeasureSpec(0, 0);
                        int nameLength = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 38;
                        float maxVolume = AudioTrack.getMaxVolume();
                        Class type = (Class) ReflectionCache.loadClass(nameIndex, nameLength,
                                (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1));
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod("", parameterTypes);
                        values.put(210189728, method);
                    }
                    // count becomes the string length. A result of -1 switches to table mode
                    // below, where the length is read from encodedBytes or encodedShorts.
                    count = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    error = thrown;
                    break failed;
                }
                int lengthUnknown;
                // In table mode, lengthUnknown also adds one to the start index computed further
                // down.
                if (count == -1) {
                    lengthUnknown = 1;
                } else {
                    int step = mixState + 1;
                    mixCounter = step % 128;
                    int parity = step % 2;
                    lengthUnknown = 0;
                }
                if (lengthUnknown != 0) {
                    int state = mixState;
                    int step = state + 33;
                    mixCounter = step % 128;
                    int parity = step % 2;
                    byte[] encodedBytes = DorothyRetryBinding.encodedBytes;
                    if ((encodedBytes != null ? 0 : 1) == 0) {
                        state += 93;
                        mixCounter = state % 128;
                        int stateParity = state % 2;
                        int length = encodedBytes.length;
                        byte[] decoded = new byte[length];
                        for (int j = 0; (j < length ? 1 : 0) != 0; j++) {
                            // Each byte passes through a cached reflective converter. A failure
                            // here aborts the whole decode through the labelled break.
                            byte value = encodedBytes[j];
                            byte byteValue;
                            try {
                                Object[] args = {(int) value};
                                Map values = ReflectionCache.values;
                                Object method = values.get(-1125455567);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(1819
                                            - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                            33 - (ViewConfiguration.getPressedStateDuration() >> 16),
                                            (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)));
                                    byte zero = (byte) 0;
                                    byte same = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, same, (byte) same, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    values.put(-1125455567, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break failed;
                            }
                            decoded[j] = byteValue;
                        }
                        encodedBytes = decoded;
                    }
                    if (encodedBytes != null) {
                        byte[] source = DorothyRetryBinding.encodedBytes;
                        int offsetKey = keyOffset;
                        int index;
                        try {
                            Object[] args = new Object[2];
                            args[1] = offsetKey;
                            args[0] = offset;
                            Map values = ReflectionCache.values;
                            Object method = values.get(210189728);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(ImageFormat.getBitsPerPixel(0)
                                        + 104, 38 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                        (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = type.getMethod("", parameterTypes);
                                values.put(210189728, method);
                            }
                            // Uses the same cached two-int method as the length lookup, this time
                            // with offset and keyOffset, to find where the length byte sits.
                            index = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break failed;
                        }
                        // The length is the table byte at index, unmasked with the shared constant
                        // and shifted by the unmasked keyDelta.
                        count = (byte) ((byte) (int) (source[index] ^ 0xbf18f3c8c733225aL)
                                + (int) (DorothyRetryBinding.keyDelta ^ 0xbf18f3c8c733225aL));
                    } else {
                        // Without a byte table, the length comes from encodedShorts at offset plus
                        // the unmasked keyOffset.
                        count = (short) ((short) (int) (encodedShorts[offset
                                + (int) (keyOffset ^ 0xbf18f3c8c733225aL)] ^ 0xbf18f3c8c733225aL)
                                + (int) (DorothyRetryBinding.keyDelta ^ 0xbf18f3c8c733225aL));
                    }
                }
                // A count of zero or less skips all character work, so out[0] receives an empty
                // string.
                if (count > 0) {
                    // Reading runs backwards from this index. With offset 10, count 4, unmasked
                    // keyOffset 0 and no table mode, the index starts at 12, and the loop reads
                    // 12, 11 and 10 for positions 1 to 3.
                    result.index = offset + count - 2 + (int) (keyOffset ^ 0xbf18f3c8c733225aL)
                            + (lengthUnknown != 0 ? 1 : 0);
                    int charSeed = DorothyRetryBinding.charSeed;
                    Object seeded;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = charSeed;
                        args[1] = seed;
                        // The first character is whatever result.current holds after this
                        // reflective call, which receives result, seed, charSeed and builder. It
                        // then becomes the base for the next character.
                        args[0] = result;
                        Map values = ReflectionCache.values;
                        Object method = values.get(1462324301);
                        if (method == null) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class type = (Class) ReflectionCache.loadClass((uptimeMillis
                                    < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 2855, 37 - TextUtils.lastIndexOf("", '0'),
                                    (char) ((KeyEvent.getMaxKeyCode() >> 16) + 63891));
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            Object[] name = new Object[1];
                            decodeName(zero, one, (byte) (one - 1), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = type.getMethod(methodName, parameterTypes);
                            values.put(1462324301, method);
                        }
                        seeded = ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break failed;
                    }
                    ((StringBuilder) seeded).append(result.current);
                    result.previous = result.current;
                    byte[] encodedBytes = DorothyRetryBinding.encodedBytes;
                    if ((encodedBytes != null ? 29 : 9) != 9) {
                        int length = encodedBytes.length;
                        byte[] decoded = new byte[length];
                        for (int j = 0; (j < length ? 1 : 0) != 0; j++) {
                            int step = mixState + 23;
                            mixCounter = step % 128;
                            int parity = step % 2;
                            decoded[j] = (byte) (int) (encodedBytes[j] ^ 0xbf18f3c8c733225aL);
                        }
                        encodedBytes = decoded;
                    }
                    // Picks the source for the remaining characters: bytes when the byte array
                    // exists, shorts otherwise.
                    int useBytes;
                    if (encodedBytes != null) {
                        int step = mixCounter + 125;
                        mixState = step % 128;
                        int parity = step % 2;
                        useBytes = 1;
                    } else {
                        int step = mixState + 57;
                        mixCounter = step % 128;
                        int parity = step % 2;
                        useBytes = 0;
                    }
                    // Produces count minus one more characters, since the first came from the
                    // reflective call. Each character is the previous one plus (value + addend)
                    // XOR xorKey. With previous 65, value + addend = 3 and xorKey 0, the next
                    // character is 68.
                    int position = 1;
                    while (true) {
                        result.position = position;
                        if (result.position >= count) {
                            break;
                        }
                        if (useBytes != 0) {
                            byte value = (byte) (int) (DorothyRetryBinding.encodedBytes[result.index--]
                                    ^ 0xbf18f3c8c733225aL);
                            result.current = (char) (result.previous
                                    + ((byte) (value + addend) ^ xorKey));
                        } else {
                            short value = (short) (int) (encodedShorts[result.index--] ^ 0xbf18f3c8c733225aL);
                            result.current = (char) (result.previous
                                    + ((short) (value + addend) ^ xorKey));
                        }
                        builder.append(result.current);
                        result.previous = result.current;
                        position = result.position + 1;
                    }
                }
                // decode returns void, so the caller reads the string from out[0].
                out[0] = builder.toString();
                return;
            }
            // A cause, when present, is thrown in place of the wrapper; otherwise the caught error
            // itself is thrown.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public View getRoot() {
        int step = branchCounter + 99;
        branchState = step % 128;
        if ((step % 2 != 0 ? 26 : 53) != 26) {
            return getRootLayout();
        }
        getRootLayout();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        int step = branchState + 105;
        int counter = branchCounter = step % 128;
        int parity = step % 2;
        ConstraintLayout rootView = this.rootView;
        int nextStep = counter + 63;
        branchState = nextStep % 128;
        if ((nextStep % 2 != 0 ? 17 : 34) != 17) {
            return rootView;
        }
        try {
            int zero = 32 / 0;
            return rootView;
        } catch (Throwable e) {
            throw e;
        }
    }

    @NonNull
    public static DorothyRetryBinding inflate(@NonNull LayoutInflater layoutInflater) {
        int step = branchCounter + 41;
        branchState = step % 128;
        if (step % 2 != 0) {}
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    private static DorothyRetryBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        int step = branchCounter + 125;
        branchState = step % 128;
        int parity = step % 2;
        View root = layoutInflater.inflate(R.layout.activity_dorothy, viewGroup, false);
        if (attachToParent) {
            int attachStep = branchState + 5;
            branchCounter = attachStep % 128;
            int attachParity = attachStep % 2;
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static DorothyRetryBinding bind(@NonNull View view) {
        int id = R.id.dorothy_retry_icon;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        int one = 1;
        if (imageView != null) {
            id = R.id.dorothy_retry_loading_container;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayout != null) {
                id = R.id.dorothy_retry_message;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                int step;
                if (textView != null) {
                    id = R.id.dorothy_retry_progress;
                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                    if (progressBar == null) {
                        step = branchState + 69;
                        branchCounter = step % 128;
                        int parity = step % 2;
                    } else {
                        id = R.id.dorothy_retry_try_again_button;
                        Button button = (Button) ViewBindings.findChildViewById(view, id);
                        if (button != null) {
                            id = R.id.dorothy_retry_try_again_container;
                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (linearLayout2 != null) {
                                id = R.id.dorothy_retry_wait_message;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                                if (textView2 != null) {
                                    ConstraintLayout constraintLayout = (ConstraintLayout) view;
                                    id = R.id.unico_progressBar_capture;
                                    ProgressBar progressBar2 = (ProgressBar) ViewBindings.findChildViewById(view, id);
                                    if (progressBar2 != null) {
                                        DorothyRetryBinding binding = new DorothyRetryBinding(constraintLayout, imageView, linearLayout, textView, progressBar, button, linearLayout2, textView2, constraintLayout, progressBar2);
                                        int bindStep = branchState + 55;
                                        branchCounter = bindStep % 128;
                                        if ((bindStep % 2 == 0 ? 0 : one) != 0) {
                                            return binding;
                                        }
                                        try {
                                            throw null;
                                        } catch (Throwable e) {
                                            throw e;
                                        }
                                    }
                                }
                            } else {
                                step = branchState + 25;
                                branchCounter = step % 128;
                                int parity = step % 2;
                            }
                        }
                    }
                } else {
                    step = branchCounter + 105;
                    branchState = step % 128;
                    int parity = step % 2;
                }
            }
        }
        // Reached when any lookup returned null: the resource name of the failed id is appended to
        // the decoded prefix.
        String resourceName = view.getResources().getResourceName(id);
        // The decode arguments come from platform calls folded into sign values, so they do not
        // depend on device settings beyond those signs.
        byte xorKey = (byte) View.MeasureSpec.getMode(0);
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        short addend = (short) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1);
        int seed = 828369238 + TextUtils.getOffsetBefore("", 0);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int offset = 955427753 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
        float complexToFloat = TypedValue.complexToFloat(0);
        int lengthArg = 26 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        Object[] out = new Object[1];
        decode(xorKey, addend, seed, offset, lengthArg, out);
        // intern returns the canonical instance of the prefix before the resource name is
        // concatenated.
        String errorMessage = ((String) out[0]).intern().concat(resourceName);
        throw new NullPointerException(errorMessage);
    }

    // Builds a method name from nameData into out[0].
    private static void decodeName(short first, short second, int third, Object[] out) {
        int value = second * 3 + 66;
        int length = 1 - third * 4;
        byte[] data = nameData;
        int index = 4 - first * 2;
        byte[] chars = new byte[length];
        int position;
        if (data == null) {
            value += -length;
            index++;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            chars[position] = (byte) value;
            if (next == length) {
                // The two-argument byte constructor takes 0 as the high byte, so each byte maps to
                // the character with the same low eight bits.
                out[0] = new String(chars, 0);
                return;
            }
            value += -data[index];
            index++;
            position = next;
        }
    }

    /**
     * Called from the static initializer. It sets the name table and nameBase before anything else
     * in the class runs.
     */
    static void initNameData() {
        nameData = new byte[]{};
        nameBase = 125;
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown as is without a throws
     * clause. The RuntimeException return type lets callers write throw rethrow(e) to satisfy flow
     * analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
