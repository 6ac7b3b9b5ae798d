/*
 * Gathers the device's current Wi-Fi connection and the nearby access points and delivers them to
 * a ResultListener as one JSON object. startScan must run first: it stores the listener, reads the
 * connection into a WifiSnapshot, registers this receiver for a broadcast action and asks
 * WifiManager to scan. When the broadcast arrives, onReceive either converts the scan results and
 * marks the entry that matches the connection, or reports an empty list; both paths build the JSON
 * with buildScanJson, call the listener and unregister the receiver. The service name, the action
 * and extra names and every JSON key come from decodeString at run time, and all instances share
 * the static counters.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.RequiresPermission;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

/**
 * Collects the current Wi-Fi connection and the nearby scan results and hands them to a listener as JSON.
 */
public final class WifiScanReceiver extends BroadcastReceiver {

    /**
     * Delta table that decodeKey walks to build a reflected method name; initDecodeKeys assigns it
     * from the static initializer.
     */
    private static byte[] decodeKeyBytes;
    private static int decodeKeySeed;
    /**
     * Cipher values that decodeString reads through state.position when byteKeyTable is null, both
     * for the string length and for each character.
     */
    private static short[] shortKeyTable;
    /**
     * decodeIndexA and decodeIndexB are counters advanced only inside decodeString; each update is
     * taken modulo 128, so starting from 0 and 1 and adding positive steps they stay in 0..127,
     * and their parity picks branches.
     */
    private static int decodeIndexA;

    private static int decodeIndexB;

    /**
     * stateIndexA and stateIndexB are the matching pair of modulo-128 counters for the instance
     * and static methods outside decodeString; their parity picks branches in startScan and
     * handleScanResults.
     */
    private static int stateIndexA;

    private static int stateIndexB;

    /**
     * The three keyIndex values are XORed with a long constant and then cast to int, which keeps
     * only the low 32 bits of the XOR; the results offset table indexes or are passed to the
     * reflected methods.
     */
    private static int keyIndexA;

    private static int keyIndexB;

    private static int keyIndexC;

    /**
     * When non-null, decodeString copies this table through reflected per-byte calls and an XOR
     * pass and reads cipher bytes from it instead of shortKeyTable.
     */
    private static byte[] byteKeyTable;

    /**
     * Set by startScan and used again by handleScanResults, so a broadcast must not be handled
     * before startScan has run.
     */
    private WifiManager wifiManager;
    /**
     * Called once by whichever path finishes the scan, either reportScanJson or handleScanResults.
     */
    private ResultListener listener;
    /**
     * Filled by startScan before the receiver is registered; handleScanResults dereferences it
     * without a null check.
     */
    private WifiSnapshot connection = null;
    /**
     * Stays null until a result path runs; buildScanJson then writes an empty array for it.
     */
    private List<ScanResultInfo> scanResults = null;
    /**
     * The same context is used to register and to unregister, because unregisterReceiver must get
     * the context that registered this receiver.
     */
    private Context context;

    static {
        // Runs before any decodeString or decodeKey call, since both read the tables it assigns.
        initDecodeKeys();
        decodeIndexA = 0;
        decodeIndexB = 1;
        stateIndexA = 0;
        stateIndexB = 1;
        keyIndexA = -2105212638;
        keyIndexB = 1182723914;
        keyIndexC = 142694699;
        byteKeyTable = new byte[]{};
    }

    /**
     * Receives the finished report; it can be called synchronously from inside startScan or later
     * from onReceive on the thread that delivers broadcasts.
     */
    public interface ResultListener {
        void onScanFinished(JSONObject json);
    }

    /**
     * Only stores the context; nothing is read or registered until startScan.
     */
    public WifiScanReceiver(Context context) {
        this.context = context;
    }

    /**
     * Produces an object with one decoded string field and one array field holding each
     * ScanResultInfo's toJson, in list order. A JSONException is rethrown unchecked, so callers
     * see a RuntimeException instead of a checked one.
     */
    private JSONObject buildScanJson() {
        try {
            JSONObject resultJson = new JSONObject();
            // getPackedPositionForChild sets the top bit of the long, so the value is negative,
            // the comparison yields -1 and the third argument becomes -37 - (-1) = -36.
            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            Object[] firstKey = new Object[1];
            // TextUtils.indexOf on an empty range returns -1, so the first argument here is
            // 990122468 + 1 = 990122469; the other arguments are likewise constants adjusted by
            // platform calls on zero or empty input.
            decodeString(990122468 - TextUtils.indexOf("", '0', 0, 0),
                    (short) TextUtils.getOffsetAfter("", 0),
                    -37 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                    (byte) (TextUtils.indexOf("", '0', 0) + 17),
                    ExpandableListView.getPackedPositionType(0L) - 1325381070, firstKey);
            // decodeString returns its result through the one-element array; intern returns the
            // canonical copy of the decoded key.
            String firstName = ((String) firstKey[0]).intern();
            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            float maxVolume = AudioTrack.getMaxVolume();
            Object[] firstValue = new Object[1];
            decodeString(990122472 - TextUtils.lastIndexOf("", '0'),
                    (short) (1 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1)),
                    -35 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                    (byte) (View.getDefaultSize(0, 0) + 4),
                    -1325381118 - KeyEvent.normalizeMetaState(0), firstValue);
            resultJson.put(firstName, ((String) firstValue[0]).intern());
            JSONArray scanArray = new JSONArray();
            // Reading the field once into a local keeps the null check and the loop on the same
            // list.
            List<ScanResultInfo> results = scanResults;
            if (results != null) {
                int step = stateIndexA + 65;
                stateIndexB = step % 128;
                for (ScanResultInfo info : results) {
                    step = stateIndexB + 91;
                    stateIndexA = step % 128;
                    scanArray.put(info.toJson());
                }
            }
            long cpuTime = android.os.Process.getElapsedCpuTime();
            Object[] listKey = new Object[1];
            decodeString(990122477 - TextUtils.indexOf("", "", 0),
                    (short) TextUtils.getTrimmedLength(""),
                    -35 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1),
                    (byte) (-38 - (ViewConfiguration.getTouchSlop() >> 8)),
                    Gravity.getAbsoluteGravity(0, 0) - 1325381086, listKey);

            resultJson.put(((String) listKey[0]).intern(), scanArray);

            return resultJson;
        } catch (JSONException e) {

            // Wraps the checked JSONException so the method needs no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Static helper that needs no startScan: it fetches a system service by a decoded name from
     * the application context and asks it for 5 GHz support. If the lookup returned null, the call
     * on the next line would throw NullPointerException.
     */
    public static boolean is5GHzSupported(Context context) {
        int step = stateIndexB + 21;
        stateIndexA = step % 128;
        Context applicationContext = context.getApplicationContext();
        Object[] serviceName = new Object[1];
        decodeString(990122421 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                (short) View.combineMeasuredStates(0, 0),
                -36 - (android.os.Process.myPid() >> 22),
                (byte) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 100),
                -1325381068 - TextUtils.indexOf("", '0', 0, 0), serviceName);
        WifiManager wifiManagerTmp = (WifiManager) applicationContext.getSystemService(((String) serviceName[0]).intern());
        boolean supported = wifiManagerTmp.is5GHzBandSupported();
        step = stateIndexA + 99;
        stateIndexB = step % 128;
        return supported;
    }

    @SuppressLint({"MissingPermission"})
    private void handleScanResults() {
        // Rebuilds scanResults from scratch, replacing any earlier list, so a second call does not
        // append duplicates.
        List<ScanResult> results = wifiManager.getScanResults();
        scanResults = new ArrayList<>();

        for (ScanResult result : results) {
            int step = stateIndexB + 65;
            stateIndexA = step % 128;
            // the SDK level needed for the channel width depends on the step parity
            int minSdk = step % 2 != 0 ? 18 : 23;
            if (Build.VERSION.SDK_INT >= minSdk) {
                // The longer constructor also carries ScanResult.channelWidth; the other one omits
                // it.
                scanResults.add(new ScanResultInfo(result.SSID, result.BSSID, result.frequency, result.channelWidth, result.level));
            } else {
                scanResults.add(new ScanResultInfo(result.SSID, result.BSSID, result.frequency, result.level));
            }
        }

        int step = stateIndexA + 49;
        stateIndexB = step % 128;
        // An entry is marked connected only when both its SSID and its BSSID equal those stored
        // from WifiInfo in startScan; the SSID there has already had surrounding quotes removed.
        for (ScanResultInfo info : scanResults) {
            String s1 = info.getSsid();
            String s2 = connection.getSsid();
            String s3 = info.getBssid();
            String s4 = connection.getBssid();

            if (s1.equals(s2)) {
                int matchStep = stateIndexA + 37;
                stateIndexB = matchStep % 128;
                if (matchStep % 2 != 0) {
                    if (s3.equals(s4)) {
                        info.markConnected(true);
                    }
                    continue;
                }
                s3.equals(s4);
                throw null;
            }
        }

        // Builds, delivers and then unregisters, so no later broadcast reaches this instance;
        // running this path twice would make unregisterReceiver throw IllegalArgumentException.
        JSONObject reportJson = buildScanJson();
        listener.onScanFinished(reportJson);
        context.unregisterReceiver(this);
    }

    /**
     * Empty-result path: an empty list makes buildScanJson emit an empty array, and the listener
     * is still called exactly once before the receiver is removed.
     */
    @SuppressLint({"MissingPermission"})
    private void reportScanJson() {

        scanResults = new ArrayList<>();

        JSONObject reportJson = buildScanJson();
        listener.onScanFinished(reportJson);
        context.unregisterReceiver(this);
        int step = stateIndexB + 87;
        stateIndexA = step % 128;
    }

    /**
     * Decodes an obfuscated string and stores it in output[0].
     */
    private static void decodeString(int firstKey, short secondKey, int thirdKey,
                                     byte fourthKey, int fifthKey, Object[] output) {
        // Decodes one string from five numeric keys: a reflected call, or the key tables, give a
        // length, then characters are produced one at a time as a running sum of table values. Any
        // failure is unwrapped and rethrown unchecked.
        try {
            CipherState state = new CipherState();
            StringBuilder builder = new StringBuilder();
            // keyIndexB is passed raw to the length method here, while elsewhere it is first
            // XORed.
            int lengthKey = keyIndexB;
            Throwable failure;
            decoding: {
                int length;
                try {
                    Object[] lengthArgs = new Object[2];
                    lengthArgs[1] = lengthKey;
                    lengthArgs[0] = thirdKey;
                    // Reflected methods are looked up once and cached in
                    // ReflectionCache.methodCache under a fixed integer key, so later calls skip
                    // loadClass and getMethod.
                    Map map = ReflectionCache.methodCache;
                    Object method = map.get(728174785);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() >> 16) + 24,
                                (char) (8150 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
                                (android.os.Process.myPid() >> 22) + 95);
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod("", parameterTypes);
                        map.put(728174785, method);
                    }
                    // invoke wraps any exception from the target in InvocationTargetException; the
                    // catch hands it to the unwrapping code at the end.
                    length = (Integer) ((Method) method).invoke(null, lengthArgs);
                } catch (Throwable e) {
                    failure = e;
                    break decoding;
                }
                // -1 means the length has to be read from the key tables
                boolean fromTable = length == -1;
                if (fromTable) {
                    // Each byte of byteKeyTable is passed through a reflected int-to-byte method
                    // into a fresh buffer, leaving the static table unchanged.
                    byte[] keySource = byteKeyTable;
                    if (keySource != null) {
                        int keyLength = keySource.length;
                        byte[] keyBuffer = new byte[keyLength];
                        int offset = 0;
                        while (offset < keyLength) {
                            int step = decodeIndexB + 121;
                            decodeIndexA = step % 128;
                            if (step % 2 != 0) {
                                byte decoded;
                                try {
                                    Object[] byteArgs = {(int) keySource[offset]};
                                    Map map = ReflectionCache.methodCache;
                                    Object method = map.get(464902883);
                                    if (method == null) {
                                        long threadTime = SystemClock.currentThreadTimeMillis();
                                        method = ((Class) ReflectionCache.loadClass(11 - (threadTime < -1L
                                                ? -1 : threadTime == -1L ? 0 : 1),
                                                (char) (56762 - Drawable.resolveOpacity(0, 0)), 1433 - Color.alpha(0)))
                                                .getMethod("", int.class);
                                        map.put(464902883, method);
                                    }
                                    decoded = (Byte) ((Method) method).invoke(null, byteArgs);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decoding;
                                }
                                keyBuffer[offset] = decoded;
                                offset >>= 1;
                                continue;
                            }
                            byte decoded;
                            try {
                                Object[] byteArgs = {(int) keySource[offset]};
                                Map map = ReflectionCache.methodCache;
                                Object method = map.get(464902883);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionType(0L)
                                            + 10, (char) (56762 - (ViewConfiguration.getEdgeSlop() >> 16)),
                                            (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 1433))
                                            .getMethod("", int.class);
                                    map.put(464902883, method);
                                }
                                decoded = (Byte) ((Method) method).invoke(null, byteArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decoding;
                            }
                            keyBuffer[offset] = decoded;
                            offset++;
                        }
                        keySource = keyBuffer;
                    }
                    // With no byte table the length comes from shortKeyTable at firstKey plus the
                    // low 32 bits of keyIndexA XOR the constant, then adds the XORed keyIndexB;
                    // the short cast keeps it in 16 bits.
                    if (keySource == null) {
                        length = (short) ((short) (int) (shortKeyTable[firstKey
                                + (int) (keyIndexA ^ 0x18b28e73467eef69L)] ^ 0x18b28e73467eef69L)
                                + (int) (keyIndexB ^ 0x18b28e73467eef69L));
                        int step = decodeIndexB + 61;
                        decodeIndexA = step % 128;
                    } else {
                        int step = decodeIndexA + 107;
                        decodeIndexB = step % 128;
                        byte[] table = byteKeyTable;
                        int tableKey = keyIndexA;
                        int tableIndex;
                        try {
                            Object[] indexParams = new Object[2];
                            indexParams[1] = tableKey;
                            indexParams[0] = firstKey;
                            Map map = ReflectionCache.methodCache;
                            Object method = map.get(728174785);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(24 - View.MeasureSpec.getSize(0),
                                        (char) (Color.red(0) + 8150),
                                        95 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = type.getMethod("", parameterTypes);
                                map.put(728174785, method);
                            }
                            // The table index is computed by the same cached method used for the
                            // length, this time from firstKey and keyIndexA.
                            tableIndex = (Integer) ((Method) method).invoke(null, indexParams);
                        } catch (Throwable e) {
                            failure = e;
                            break decoding;
                        }
                        // The byte cast limits this length to -128..127; only a positive result
                        // leads to any characters.
                        length = (byte) ((byte) (int) (table[tableIndex] ^ 0x18b28e73467eef69L)
                                + (int) (keyIndexB ^ 0x18b28e73467eef69L));
                    }
                }
                // A length of zero or below skips all decoding, and output[0] becomes the empty
                // string.
                if (length > 0) {
                    // The start index combines firstKey, the length and the XORed keyIndexA; on
                    // the table path it is moved one further by extra.
                    int baseKey = firstKey + length - 2 + (int) (keyIndexA ^ 0x18b28e73467eef69L);
                    int extra;
                    if (fromTable) {
                        int step = decodeIndexA + 99;
                        decodeIndexB = step % 128;
                        extra = 1;
                    } else {
                        extra = 0;
                    }
                    state.position = baseKey + extra;
                    int appendKey = keyIndexC;
                    Object output2;
                    try {
                        // The reflected method receives the state, fifthKey, keyIndexC and the
                        // builder and returns a StringBuilder; after it returns, state.current
                        // holds the first character, which is appended here.
                        Object[] appendParams = new Object[4];
                        appendParams[3] = builder;
                        appendParams[2] = appendKey;
                        appendParams[1] = fifthKey;
                        appendParams[0] = state;
                        Map map = ReflectionCache.methodCache;
                        Object method = map.get(-1457948026);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass(View.resolveSizeAndState(0, 0, 0) + 11,
                                    (char) (TextUtils.indexOf("", '0', 0, 0) + 1),
                                    1487 - KeyEvent.normalizeMetaState(0));
                            Object[] nameOut = new Object[1];
                            // The method name for this lookup is built by decodeKey from all-zero
                            // arguments, and only when the method is not yet cached.
                            decodeKey((short) 0, (byte) 0, (byte) 0, nameOut);
                            String methodName = (String) nameOut[0];
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = type.getMethod(methodName, parameterTypes);
                            map.put(-1457948026, method);
                        }
                        output2 = ((Method) method).invoke(null, appendParams);
                    } catch (Throwable e) {
                        failure = e;
                        break decoding;
                    }
                    ((StringBuilder) output2).append(state.current);
                    state.previous = state.current;
                    // A second copy of byteKeyTable is XORed with the constant's low byte;
                    // keyExists records only whether any byte table is present.
                    byte[] keySource = byteKeyTable;
                    if (keySource != null) {
                        int keyLength = keySource.length;
                        byte[] keyBuffer = new byte[keyLength];
                        int offset = 0;
                        while (offset < keyLength) {
                            int step = decodeIndexA + 19;
                            int next = decodeIndexB = step % 128;
                            keyBuffer[offset] = (byte) (int) (keySource[offset] ^ 0x18b28e73467eef69L);
                            offset++;
                            int nextStep = next + 29;
                            decodeIndexA = nextStep % 128;
                        }
                        keySource = keyBuffer;
                    }
                    boolean keyExists = keySource != null;
                    // The counter starts at 1 because the first character was already produced, so
                    // the loop adds length - 1 more.
                    state.counter = 1;
                    while (state.counter < length) {
                        int step = decodeIndexB + 37;
                        decodeIndexA = step % 128;
                        if (step % 2 == 0) {
                            if (!keyExists) {
                                // position is read and then decremented, so the characters come
                                // from the table in reverse order.
                                short cipherShort = (short) (int) (shortKeyTable[state.position--] ^ 0x18b28e73467eef69L);
                                // Each character is the previous one plus ((cipher + secondKey)
                                // XOR fourthKey), truncated to a char; for example, previous 100
                                // and a masked value of 5 give 105, so one changed table value
                                // shifts every later character.
                                state.current = (char) (state.previous + ((short) (cipherShort + secondKey) ^ fourthKey));
                            } else {
                                byte cipherByte = (byte) (int) (byteKeyTable[state.position--] ^ 0x18b28e73467eef69L);
                                state.current = (char) (state.previous + ((byte) (cipherByte + secondKey) ^ fourthKey));
                            }
                            builder.append(state.current);
                            state.previous = state.current;
                            state.counter++;
                            int nextStep = decodeIndexA + 81;
                            decodeIndexB = nextStep % 128;
                            continue;
                        }
                        throw null;
                    }
                }
                output[0] = builder.toString();
                return;
            }
            // Reflection failures arrive wrapped; rethrowing the cause surfaces the exception the
            // target method raised, and the wrapper itself is thrown only when there is no cause.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // Lets checked exceptions leave a method that declares none, without wrapping them.
            throw sneakyThrow(undeclared);
        }
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE"})
    public void startScan(ResultListener listener) {
        // Stored first because reportScanJson, which calls the listener, may run before this
        // method returns.
        this.listener = listener;

        Context context = this.context.getApplicationContext();
        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        Object[] serviceName = new Object[1];
        decodeString(990122420 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                (short) Color.argb(0, 0, 0, 0),
                (ViewConfiguration.getMaximumFlingVelocity() >> 16) - 36,
                (byte) (100 - View.MeasureSpec.getMode(0)),
                -1325381067 - (ViewConfiguration.getTouchSlop() >> 8), serviceName);

        // The cast assumes the service is a WifiManager; a null lookup would make the next line
        // throw NullPointerException.
        this.wifiManager = (WifiManager) context.getSystemService(((String) serviceName[0]).intern());
        WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();

        // WifiInfo reports an SSID that decodes as UTF-8 wrapped in double quotes; the quotes are
        // stripped so it can be compared with ScanResult.SSID. An empty SSID would make charAt(0)
        // throw StringIndexOutOfBoundsException.
        if (ssid.charAt(0) == '\"' && ssid.charAt(ssid.length() - 1) == '\"') {
            int step = stateIndexB + 111;
            stateIndexA = step % 128;
            // The counter's parity decides whether only the leading quote or both quotes are
            // removed.
            if (step % 2 != 0) {
                ssid = ssid.substring(1, ssid.length());
            } else {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }

        int freq = wifiInfo.getFrequency();
        int ip = wifiInfo.getIpAddress();
        // getIpAddress packs the IPv4 address with the first octet in the lowest byte, so
        // 0x0101A8C0 splits into 192, 168, 1, 1; the unsigned shift keeps the top octet
        // non-negative without a mask.
        int[] tagParts = {ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >>> 24};
        int firstPart = tagParts[0];

        float maxVolume = AudioTrack.getMaxVolume();
        Object[] firstSeparator = new Object[1];
        decodeString((ViewConfiguration.getTouchSlop() >> 8) + 990122439,
                (short) KeyEvent.getDeadChar(0, 0),
                -35 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                (byte) (67 - (ViewConfiguration.getPressedStateDuration() >> 16)),
                -1325381140 - View.resolveSize(0, 0), firstSeparator);
        String separator1 = ((String) firstSeparator[0]).intern();
        String secondPart = String.valueOf(tagParts[1]);

        int mirrorKey = AndroidCharacter.getMirror('0') + 990122391;
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        long threadTime = SystemClock.currentThreadTimeMillis();
        Object[] secondSeparator = new Object[1];
        decodeString(mirrorKey,
                (short) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                -35 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1),
                (byte) (View.resolveSize(0, 0) + 67),
                -1325381140 - View.MeasureSpec.getSize(0), secondSeparator);
        String separator2 = ((String) secondSeparator[0]).intern();
        String thirdPart = String.valueOf(tagParts[2]);

        Object[] thirdSeparator = new Object[1];
        decodeString(990122439 - (KeyEvent.getMaxKeyCode() >> 16),
                (short) (Color.rgb(0, 0, 0) + 16777216),
                (ViewConfiguration.getJumpTapTimeout() >> 16) - 36,
                (byte) (67 - KeyEvent.getDeadChar(0, 0)),
                (ViewConfiguration.getScrollDefaultDelay() >> 16) - 1325381140, thirdSeparator);

        // The four octets, in address order, are joined with three separately decoded separators
        // into the tag stored in the snapshot.
        String finalTag = String.valueOf(firstPart + separator1 + secondPart + separator2 + thirdPart
                + ((String) thirdSeparator[0]).intern() + String.valueOf(tagParts[3]));

        // Must be set before the receiver is registered, because handleScanResults reads it as
        // soon as the broadcast arrives.
        this.connection = new WifiSnapshot(ssid, bssid, freq, finalTag);

        IntentFilter filter = new IntentFilter();
        Object[] actionName = new Object[1];
        decodeString(990122440 - Color.argb(0, 0, 0, 0),
                (short) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                -36 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                (byte) (-118 - (ViewConfiguration.getPressedStateDuration() >> 16)),
                View.MeasureSpec.getSize(0) - 1325381089, actionName);
        filter.addAction(((String) actionName[0]).intern());
        // Registering before startScan means a broadcast sent right after the scan request is not
        // missed.
        this.context.registerReceiver(this, filter);

        // The method waits for the broadcast when the scan request succeeded and either cached
        // results already exist or Wi-Fi is not disabled. For example, if the request succeeded,
        // no results were cached and the state is WIFI_STATE_DISABLED, the empty report is sent at
        // once.
        boolean startSuccess = this.wifiManager.startScan();
        List<ScanResult> scanResults = this.wifiManager.getScanResults();
        int wifistate = this.wifiManager.getWifiState();
        if (startSuccess) {
            if (!scanResults.isEmpty()) {
                return;
            }
            int step = stateIndexB + 39;
            stateIndexA = step % 128;
            if (wifistate != WifiManager.WIFI_STATE_DISABLED) {
                return;
            }
        }

        // Reached when the scan request fails or Wi-Fi is off, so the listener still gets a reply
        // and the receiver is unregistered.
        this.reportScanJson();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int step = stateIndexA + 95;
        stateIndexB = step % 128;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        Object[] extraName = new Object[1];
        decodeString(View.combineMeasuredStates(0, 0) + 990122425,
                (short) View.resolveSizeAndState(0, 0, 0),
                (byte) KeyEvent.getModifierMetaStateMask() - 35,
                (byte) (8 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                -1325381072 - Color.blue(0), extraName);
        if (intent.getBooleanExtra(((String) extraName[0]).intern(), false)) {
            this.handleScanResults();
            step = stateIndexA + 97;
            stateIndexB = step % 128;
        } else {
            this.reportScanJson();
        }
    }

    /**
     * Builds a string from the decode key bytes; used to obtain a reflected method name.
     */
    private static void decodeKey(short length, byte start, byte base, Object[] output) {
        byte[] keyBuffer = decodeKeyBytes;
        int value = 118 - base * 2;
        int index = start * 3 + 4;
        int size = length * 2 + 1;
        byte[] resultBuffer = new byte[size];
        int last = size - 1;
        int position;
        if (keyBuffer == null) {
            int previousIndex = index;
            position = 0;
            index++;
            value += previousIndex;
        } else {
            position = 0;
        }
        while (true) {
            resultBuffer[position] = (byte) value;
            if (position == last) {
                output[0] = new String(resultBuffer, 0);
                return;
            }
            position++;
            byte delta = keyBuffer[index];
            index++;
            value += delta;
        }
    }

    /**
     * Runs from the static initializer before any decode method can read these fields.
     */
    static void initDecodeKeys() {
        decodeKeyBytes = new byte[]{};
        decodeKeySeed = 61;
    }

    /**
     * The cast to the type parameter is erased at run time, so any Throwable, checked or not, is
     * thrown unchanged; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
