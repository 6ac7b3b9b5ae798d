package br.com.brilerel.haven.depro;

import HS.ClassResolver;
import HS.DeviceInfoHub;
import HS.PairState;
import HS.ReflectionCache;
import HS.XteaBlock;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.RequiresPermission;

import br.com.brilerel.haven.HavenHSE;
import br.com.brilerel.haven.HavenSDK;
import br.com.brilerel.haven.depro.en.DeviceProfilingErrorCodes;
import br.com.brilerel.haven.depro.en.DeviceProfilingEventType;
import br.com.brilerel.haven.depro.en.DeviceProfilingResponseCodes;
import br.com.brilerel.haven.depro.en.DeviceProfilingState;
import br.com.brilerel.haven.deviceprofiling.enums.EnvTypes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;
import proguard.annotation.KeepPublicClassMembers;

@KeepName
@KeepPublicClassMembers
public class DeviceProfiling {
    /**
     * Byte stream that decodeKeyStream reads when it builds the names of reflectively looked-up
     * methods; initStatics assigns it before any decode runs.
     */
    private static byte[] keyStream;
    private static int offsetSeed;
    /**
     * Key words that decryptXtea unpacks through a cached reflective int-to-int method before each
     * decode; the unpacked copy becomes the round keys, so it must hold at least 18 entries
     * because indexes 16 and 17 are read after the rounds.
     */
    private static int[] keyInts;
    /**
     * Source for tableSide in decryptPlayfair: it is unpacked through the same reflective method
     * as the table entries and then used as the row width of the square lookup table.
     */
    private static char maskChar;
    /**
     * Lookup table that decryptPlayfair unpacks entry by entry and indexes as row * tableSide +
     * column; initTables assigns it.
     */
    private static char[] charTable;
    // Rolling counters that drive the parity checks spread through this class.
    private static int cycleCounter;
    /**
     * Starts at 1 in the static initializer and is otherwise written only by decryptPlayfair,
     * whose entry gate reads cycleIndex + 121 and decodes only when that step is even.
     */
    private static int cycleIndex;
    /**
     * rotationState and rotationSeed are static, so every instance and every thread advances the
     * same pair; most methods add a constant, keep the value modulo 128 and branch on the step's
     * parity, and nothing synchronizes these writes.
     */
    private static int rotationState;
    private static int rotationSeed;
    /**
     * The three constants below are decoded once in the static initializer and interned, so each
     * holds the canonical String instance for its text.
     */
    private static final String STATIC_TEXT;
    private static final String STATIC_LABEL;
    private static final String STATIC_KEY;
    /**
     * Seconds of local clock minus server clock, set by the last successful runInit of any
     * instance; buildEventBatch subtracts it so batch timestamps follow the server's clock.
     */
    private static long clockSkew;
    private static boolean staticFlag;
    /**
     * Used to build DeviceInfoHub, to read the package name for the init payload and, during
     * init-response parsing, passed with the data object to a reflectively resolved helper.
     */
    public Context context;
    /**
     * Decoded in both constructors; being final, it must be assigned on every constructor path
     * before the constructor returns normally.
     */
    private final String headerName;
    /**
     * Supplies the HSE store read by resolveDeviceId and buildHsePayload; getSdk returns it to
     * callers that reach it through dispatchCall.
     */
    private HavenSDK sdk;
    /**
     * Filled from the init response, written into each event batch, and set to the empty string by
     * close.
     */
    private String sessionId;
    /**
     * Resolved in the constructors by a reflectively found static method; sendEvent, postEvent and
     * postHseEvent pass it on to resolvers for endpoints, headers and the request body.
     */
    private EnvTypes envType;
    /**
     * Has no initializer, so it stays null until runInit marks it READY or close marks it CLOSED;
     * runInit only short-circuits on READY and INITIALIZING, so null and CLOSED both allow a fresh
     * init.
     */
    private DeviceProfilingState state;
    /**
     * Milliseconds spent in the last successful runInit, also returned again by the READY
     * short-circuit.
     */
    private long initDuration = 0;
    public long fullCollectDuration = 0;
    private long collectionTimeSpend = 0;
    /**
     * maxRetries, retryBaseDelay, backoffFactor and jitterRatio configure postEvent's retry loop;
     * postEvent reads maxRetries, retryBaseDelay and jitterRatio, uses a literal base of 2 rather
     * than backoffFactor, and retryCount is the per-operation attempt counter that runInit and
     * scheduleCollect reset to zero.
     */
    private int maxRetries = 3;
    private int retryBaseDelay = 100;
    private int backoffFactor = 2;
    private double jitterRatio = 0.4;
    private int retryCount = 0;

    /**
     * Receives the outcome of a collection: scheduleCollect calls onError itself when init cannot
     * reach READY, and otherwise passes the callback to the reflectively built batch task.
     */
    @Keep
    public interface CollectDataCallback {
        void onSuccess(EventResponse eventResponse);
        void onError(Exception error);
    }

    static {
        // initStatics and initTables must run before the three decode calls below, because
        // decryptXtea reads keyInts, decryptPlayfair reads charTable and maskChar, and both reach
        // decodeKeyStream, which reads keyStream.
        initStatics();
        cycleCounter = 0;
        // cycleIndex must be set before the first decryptPlayfair: with 1, its gate computes 1 +
        // 121 = 122, an even step, so the decode path runs.
        cycleIndex = 1;
        rotationState = 0;
        rotationSeed = 1;
        initTables();
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        // The key is 64 plus the sign of the process CPU time, giving 65 for a positive time and
        // 64 for zero.
        byte textKey = (byte) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 64);
        // normalizeMetaState(0) is 0, so the requested length is 32.
        int textLength = KeyEvent.normalizeMetaState(0) + 32;
        Object[] textOut = new Object[1];
        decryptPlayfair(textKey, textLength, "", textOut);
        STATIC_TEXT = ((String) textOut[0]).intern();
        int[] labelBlock = {};
        double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        // convertQuartSecToDecDegrees(0) returns 0.0, so the sign term is 0 and the label length
        // is 36.
        int labelLength = 36 - (quartSec > 0.0 ? 1 : quartSec == 0.0 ? 0 : -1);
        Object[] labelOut = new Object[1];
        decryptXtea(labelBlock, labelLength, labelOut);
        STATIC_LABEL = ((String) labelOut[0]).intern();
        // getDoubleTapTimeout() >> 16 is 0 for any timeout below 65536 ms, so the key is 34 and
        // the length on the next line is 5.
        byte keyKey = (byte) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 34);
        int keyLength = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 5;
        Object[] keyOut = new Object[1];
        decryptPlayfair(keyKey, keyLength, "", keyOut);
        STATIC_KEY = ((String) keyOut[0]).intern();
        clockSkew = 0L;
        staticFlag = false;
        // Leaves rotationState at 0 and rotationSeed at 97, the starting point every later counter
        // step builds on.
        int step = rotationState + 97;
        rotationSeed = step % 128;
        int parity = step % 2;
    }

    // INITSDK: Sends Device related information, receives SessionID and parameters.
    @RequiresPermission(allOf = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT
    })
    public EventResponse initSDK() {
        int step = rotationSeed + 113;
        rotationState = step % 128;
        // The parity chooses whether init also starts collection: from the initial rotationSeed of
        // 97, a first call computes 97 + 113 = 210, which is even, so branch is 85 and runInit
        // receives FALSE; an odd step selects 24 and passes TRUE.
        int branch = step % 2 != 0 ? 24 : 85;
        try {
            // The selector pair sums to 1, so dispatchCall routes to runInit, which performs the
            // whole init synchronously on this thread, including the blocking network call.
            return (EventResponse) (branch != 24
                    ? dispatchCall(new Object[]{this, Boolean.FALSE}, 1741612865, -1741612864,
                    System.identityHashCode(this))
                    : dispatchCall(new Object[]{this, Boolean.TRUE}, 1741612865, -1741612864,
                    System.identityHashCode(this)));
        } catch (Exception exception) {
            // Any Exception escaping the dispatch becomes a null result, so callers must treat
            // null as a failed init distinct from an ERROR response.
            return null;
        }
    }

    @RequiresPermission(allOf = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT
    })
    public EventResponse initSDK(boolean sendCollect) {
        int step = rotationSeed + 97;
        rotationState = step % 128;
        int parity = step % 2;
        EventResponse response;
        try {
            // Passes the caller's flag straight through; when sendCollect is true, runInit also
            // builds its own callback and schedules a collection once the state is READY.
            response = (EventResponse) dispatchCall(new Object[]{this, Boolean.valueOf(sendCollect)}, 1741612865,
                    -1741612864, System.identityHashCode(this));
        } catch (Exception exception) {
            // A thrown Exception yields null here, while an ordinary failure arrives as an
            // EventResponse carrying DeviceProfilingResponseCodes.ERROR.
            return null;
        }
        int nextStep = rotationState + 121;
        rotationSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return response;
    }

    /**
     * Same dispatch as initSDK(boolean) without the counter updates or exception handling, so any
     * exception reaches the caller.
     */
    private EventResponse initInternal(boolean sendCollect) {
        return (EventResponse) dispatchCall(new Object[]{this, Boolean.valueOf(sendCollect)}, 1741612865, -1741612864,
                System.identityHashCode(this));
    }

    @RequiresPermission(allOf = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT
    })
    public void collect(CollectDataCallback callback) {
        int step = rotationState + 123;
        rotationSeed = step % 128;
        if (step % 2 != 0) {
            // scheduleCollect may run init on the calling thread and block on its network round
            // trip before the batch task is queued, so collect is not guaranteed to return
            // quickly.
            scheduleCollect(callback);
            int nextStep = rotationState + 21;
            rotationSeed = nextStep % 128;
            if (nextStep % 2 != 0) {
                return;
            }
            throw null;
        }
        scheduleCollect(callback);
        throw null;
    }

    // Routes to getSdk or runInit depending on the arithmetic selector.
    public static Object dispatchCall(Object[] args, int valueA, int valueB, int valueC) {
        // The arithmetic reduces to valueA + valueB because (~a | b) + (a | b) equals b - 1;
        // 1741612865 + (-1741612864) = 1 selects runInit, while -1494692959 + 1494692959 = 0
        // selects getSdk, and valueC plays no part in the choice.
        int inverted = ~valueA;
        return valueA * -623 + valueB * -623 + inverted * -624 + (inverted | valueB) * 624 + (valueA | valueB) * 624 != 1
                ? getSdk(args)
                : runInit(args);
    }

    private static Object getSdk(Object[] args) {
        // args[0] must be a DeviceProfiling; any other object fails this cast with
        // ClassCastException.
        DeviceProfiling instance = (DeviceProfiling) args[0];
        int step = rotationSeed + 27;
        rotationState = step % 128;
        int branch = step % 2 != 0 ? 0 : 1;
        HavenSDK result = instance.sdk;
        if (branch == 0) {
            int unused = 74 / 0;
        }
        return result;
    }

    /**
     * Static accessor that reaches the private sdk field through dispatchCall; its selector pair
     * sums to 0, so the call lands in getSdk.
     */
    static HavenSDK access$7200(DeviceProfiling profiling) {
        return (HavenSDK) dispatchCall(new Object[]{profiling}, -1494692959, 1494692959,
                (int) System.currentTimeMillis());
    }

    /**
     * params holds the DeviceProfiling instance followed by a Boolean that says whether to start
     * collection after a successful init.
     */
    private static Object runInit(Object[] params) {
        try {
            DeviceProfiling instance = (DeviceProfiling) params[0];
            // A null or non-Boolean second element fails here, outside the inner catch, so the
            // failure is rethrown through rethrow rather than turned into an ERROR response.
            boolean sendCollect = (Boolean) params[1];
            try {
                // Resetting the counter gives this init the full retry budget even if an earlier
                // send used part of it.
                instance.retryCount = 0;
                // Start time for initDuration and for the elapsed-time entry that buildInitPayload
                // writes into the payload.
                long initTimeStamp = System.currentTimeMillis();
                DeviceProfilingState currentState = instance.state;
                DeviceProfilingState readyState = DeviceProfilingState.READY;
                // An instance already READY gets FINISHED with its stored sessionId and previous
                // initDuration, and no request is sent.
                if (currentState == readyState) {
                    return new EventResponse(DeviceProfilingResponseCodes.FINISHED, instance.sessionId, null,
                            instance.initDuration);
                }
                // An instance in INITIALIZING gets an ERROR response with a decoded message and no
                // session ID.
                if (currentState == DeviceProfilingState.INITIALIZING) {
                    DeviceProfilingResponseCodes codeError = DeviceProfilingResponseCodes.ERROR;
                    byte messageKey = (byte) (100 - Drawable.resolveOpacity(0, 0));
                    int messageLength = TextUtils.indexOf("", '0', 0, 0) + 36;
                    Object[] messageOut = new Object[1];
                    decryptPlayfair(messageKey, messageLength, "", messageOut);
                    String msgUnderInit = ((String) messageOut[0]).intern();
                    return new EventResponse(codeError, null, msgUnderInit, 0L);
                }
                // resolveDeviceId returns null when neither HSE lookup yields a non-empty value;
                // that case and an empty result both continue with an empty identifier.
                String serialId = instance.resolveDeviceId();
                if (serialId == null) {
                    serialId = "";
                } else {
                    int step = rotationState + 55;
                    rotationSeed = step % 128;
                    int parity = step % 2;
                    if (serialId.isEmpty()) {
                        serialId = "";
                    }
                }

                // buildInitPayload returns null when any step of building the JSON fails, and that
                // null is passed on to sendEvent unchanged.
                String initPayload = instance.buildInitPayload(serialId, initTimeStamp);
                // sendEvent blocks until its worker thread finishes, including every retry and
                // backoff sleep, so a slow server delays this method by up to four attempts.
                EventResponse responseInit = instance.sendEvent(DeviceProfilingEventType.INIT, initPayload);
                // A null result covers exhausted retries, an interrupted wait, a failed post and a
                // response that could not be parsed.
                if (responseInit == null) {
                    DeviceProfilingResponseCodes codeError = DeviceProfilingResponseCodes.ERROR;
                    int messageLength = TextUtils.indexOf("", '0') + 33;
                    Object[] messageOut = new Object[1];
                    decryptXtea(new int[]{}, messageLength, messageOut);
                    String msgError = ((String) messageOut[0]).intern();
                    return new EventResponse(codeError, null, msgError, 0L);
                }
                DeviceProfilingResponseCodes okCode = DeviceProfilingResponseCodes.OK;
                // A non-OK code, for example ERROR from a non-200 status in parseEventResponse,
                // ends init with a decoded error message and leaves state unchanged.
                if (responseInit.code != okCode) {
                    DeviceProfilingResponseCodes codeError = DeviceProfilingResponseCodes.ERROR;
                    double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    int messageLength = 32 - (quartSec > 0.0 ? 1 : quartSec == 0.0 ? 0 : -1);
                    Object[] messageOut = new Object[1];
                    decryptXtea(new int[]{}, messageLength, messageOut);
                    String msgError = ((String) messageOut[0]).intern();
                    EventResponse errorCallback = new EventResponse(codeError, null, msgError, 0L);
                    int step = rotationSeed + 117;
                    rotationState = step % 128;
                    int parity = step % 2;
                    return errorCallback;
                }

                int step = rotationSeed + 51;
                rotationState = step % 128;
                int parity = step % 2;
                // Both parity branches below store the same session ID and read the same
                // timestamps; the parity only advances the shared counters.
                long serverTimestamp;
                long localTime;
                // SERVER EPOCH TIME
                if (parity != 0) {
                    instance.sessionId = responseInit.sessionID;
                    serverTimestamp = responseInit.timestamp;
                    localTime = System.currentTimeMillis() / 1000L;
                } else {
                    instance.sessionId = responseInit.sessionID;
                    serverTimestamp = responseInit.timestamp;
                    localTime = System.currentTimeMillis() / 1000L;
                }
                // Example: local time 1000 s and server timestamp 990 s give a skew of 10, and a
                // later batch sent at local time 1005 is stamped 1005 - 10 = 995.
                clockSkew = localTime - serverTimestamp;
                // READY must be set before scheduling collection, otherwise scheduleCollect would
                // see a non-READY state and start another init.
                instance.state = readyState;
                if (sendCollect) {
                    CollectDataCallback collectDataCallback;
                    try {
                        Object[] args = {instance};
                        // The callback's constructor is found once through
                        // ReflectionCache.findClass and memoized in ReflectionCache.cacheMap under
                        // 976501424, so later inits skip the lookup.
                        Map map = ReflectionCache.cacheMap;
                        Object constructor = map.get(976501424);
                        if (constructor == null) {
                            constructor = ((Class<?>) ReflectionCache.findClass(103 - AndroidCharacter.getMirror('0'),
                                    (char) (5589 - TextUtils.lastIndexOf("", '0', 0)),
                                    454 - TextUtils.indexOf("", "", 0)))
                                    .getDeclaredConstructor(DeviceProfiling.class);
                            map.put(976501424, constructor);
                        }
                        collectDataCallback = (CollectDataCallback) ((Constructor<?>) constructor).newInstance(args);
                    } catch (Throwable thrown) {
                        // Unwrapping the cause rethrows the exception thrown inside the
                        // constructor instead of InvocationTargetException; an Exception lands in
                        // the catch below and becomes an ERROR response, while an Error escapes to
                        // rethrow.
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    // scheduleCollect returns as soon as the batch task is submitted, so
                    // initDuration below includes scheduling but not the collection itself.
                    instance.scheduleCollect(collectDataCallback);
                }
                instance.initDuration = System.currentTimeMillis() - initTimeStamp;
                return new EventResponse(okCode, instance.sessionId, null, instance.initDuration);
            } catch (Exception e) {
                AndroidCharacter.getMirror('0');
                DeviceProfilingErrorCodes.INIT.getErrorCode();
                DeviceProfilingResponseCodes codeError = DeviceProfilingResponseCodes.ERROR;
                int messageLength = Color.alpha(0) + 32;
                Object[] messageOut = new Object[1];
                decryptXtea(new int[]{}, messageLength, messageOut);
                String msgError = ((String) messageOut[0]).intern();
                return new EventResponse(codeError, null, msgError, 0L);
            }
        } catch (Throwable undeclared) {
            // rethrow lets checked Throwables leave a method that declares none, without wrapping
            // them.
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds the init body as a JSON string; the result is null if any decode, DeviceInfoHub call
     * or JSON put fails.
     */
    private String buildInitPayload(String deviceID, long startTimeStamp) {
        String payloadEvent;
        try {
            DeviceInfoHub infoHub = new DeviceInfoHub(this.context);
            JSONObject payloadJson = new JSONObject();

            int firstKeyLength = 7 - TextUtils.indexOf("", "", 0, 0);
            Object[] firstKeyOut = new Object[1];
            decryptXtea(new int[]{}, firstKeyLength, firstKeyOut);
            String firstKey = ((String) firstKeyOut[0]).intern();
            byte firstValueKey = (byte) (34 - (ViewConfiguration.getTapTimeout() >> 16));
            int firstValueLength = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 5;
            Object[] firstValueOut = new Object[1];
            decryptPlayfair(firstValueKey, firstValueLength, "", firstValueOut);
            payloadJson.put(firstKey, ((String) firstValueOut[0]).intern());

            byte secondKeyKey = (byte) (ViewConfiguration.getTapTimeout() >> 16);
            int secondKeyLength = View.resolveSizeAndState(0, 0, 0) + 2;
            Object[] secondKeyOut = new Object[1];
            decryptPlayfair(secondKeyKey, secondKeyLength, "", secondKeyOut);
            String secondKey = ((String) secondKeyOut[0]).intern();
            int secondValueLength = 35 - TextUtils.indexOf("", '0');
            Object[] secondValueOut = new Object[1];
            decryptXtea(new int[]{}, secondValueLength, secondValueOut);
            payloadJson.put(secondKey, ((String) secondValueOut[0]).intern());

            // Thread priorities run from -20 to 19, so priority + 20 is 0 to 39 and shifting by 6
            // gives 0, which makes the length 11.
            int packageKeyLength = 11 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
            Object[] packageKeyOut = new Object[1];
            decryptXtea(new int[]{}, packageKeyLength, packageKeyOut);
            // The value is the package name from the context's ApplicationInfo, so context must be
            // non-null before init.
            payloadJson.put(((String) packageKeyOut[0]).intern(), context.getApplicationInfo().packageName);

            byte timeKeyKey = (byte) (View.getDefaultSize(0, 0) + 102);
            int timeKeyLength = TextUtils.indexOf("", '0', 0) + 10;
            Object[] timeKeyOut = new Object[1];
            decryptPlayfair(timeKeyKey, timeKeyLength, "", timeKeyOut);
            // The client timestamp is sent as a decimal string of Unix seconds, not as a number,
            // and is not adjusted by clockSkew.
            payloadJson.put(((String) timeKeyOut[0]).intern(), Long.toString(System.currentTimeMillis() / 1000L));

            long uptime = SystemClock.uptimeMillis();
            // Uptime is positive on a running device, so the sign term is 1 and the length is 8.
            int deviceKeyLength = (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 7;
            Object[] deviceKeyOut = new Object[1];
            decryptXtea(new int[]{}, deviceKeyLength, deviceKeyOut);
            payloadJson.put(((String) deviceKeyOut[0]).intern(), deviceID);

            // Nested object holding the carrier name and the milliseconds elapsed since
            // startTimeStamp, so the server can see how long init preparation took.
            JSONObject uniqueJson = new JSONObject();
            int carrierKeyLength = Color.blue(0) + 4;
            Object[] carrierKeyOut = new Object[1];
            decryptXtea(new int[]{-2063770746, -1124048001}, carrierKeyLength, carrierKeyOut);
            uniqueJson.put(((String) carrierKeyOut[0]).intern(), infoHub.getCarrierName());
            int durationKeyLength = 19 - Color.alpha(0);
            Object[] durationKeyOut = new Object[1];
            decryptXtea(new int[]{}, durationKeyLength, durationKeyOut);
            // startTimeStamp comes from runInit, so this value measures the time from the start of
            // init up to this point.
            uniqueJson.put(((String) durationKeyOut[0]).intern(), System.currentTimeMillis() - startTimeStamp);

            byte uniqueKeyKey = (byte) (32 - TextUtils.getTrimmedLength(""));
            int uniqueKeyLength = TextUtils.indexOf("", '0', 0, 0) + 10;
            Object[] uniqueKeyOut = new Object[1];
            decryptPlayfair(uniqueKeyKey, uniqueKeyLength, "", uniqueKeyOut);
            payloadJson.put(((String) uniqueKeyOut[0]).intern(), uniqueJson);
            payloadEvent = payloadJson.toString();
        } catch (Exception e) {
            android.os.Process.getElapsedCpuTime();
            DeviceProfilingErrorCodes.PREPARE_I.getErrorCode();
            return null;
        }
        int step = rotationState + 47;
        rotationSeed = step % 128;
        int parity = step % 2;
        return payloadEvent;
    }

    /**
     * Ensures the instance is READY, running init synchronously if needed, then queues one
     * batch-collection task on a new single-thread executor.
     */
    private void scheduleCollect(CollectDataCallback callback) {
        try {
            // Passed to the batch task so the batch metadata can report how long collection took
            // from this point.
            long preInitTimeStamp = System.currentTimeMillis();
            this.retryCount = 0;

            // When init has not succeeded yet it runs here first; the parity decides whether
            // runInit is also asked to schedule its own collection, which would queue a second
            // batch task alongside the one queued below.
            if (this.state != DeviceProfilingState.READY) {
                int step = rotationState + 121;
                rotationSeed = step % 128;
                int branch = step % 2 == 0 ? 16 : 12;
                try {
                    // The response itself is not inspected; the state check below decides whether
                    // collection can proceed.
                    EventResponse event = (EventResponse) (branch != 16
                            ? dispatchCall(new Object[]{this, Boolean.FALSE}, 1741612865, -1741612864,
                            System.identityHashCode(this))
                            : dispatchCall(new Object[]{this, Boolean.TRUE}, 1741612865, -1741612864,
                            System.identityHashCode(this)));
                } catch (Exception e) {
                    int messageLength = 32 - (ViewConfiguration.getScrollBarSize() >> 8);
                    Object[] messageOut = new Object[1];
                    decryptXtea(new int[]{}, messageLength, messageOut);
                    String msg = ((String) messageOut[0]).intern();
                    // If the dispatch throws, onError is called here and, because state is still
                    // not READY, once more below with a different message, so a callback can
                    // receive two errors.
                    callback.onError(new RuntimeException(msg));
                }
                // Without a successful init there is no session ID to send, so the callback gets
                // an error and nothing is submitted.
                if (this.state != DeviceProfilingState.READY) {
                    int messageLength = 49 - Color.green(0);
                    Object[] messageOut = new Object[1];
                    decryptXtea(new int[]{}, messageLength, messageOut);
                    String msgInitFailed = ((String) messageOut[0]).intern();
                    callback.onError(new RuntimeException(msgInitFailed));
                    return;
                }
            }

            // A new executor per call keeps batches from different calls on separate threads;
            // shutdown after submit lets the queued task finish and then the thread ends.
            ExecutorService task = Executors.newSingleThreadExecutor();
            Callable<?> batchTask;
            try {
                // Argument order must match the constructor types looked up below:
                // DeviceProfiling, long, CollectDataCallback, ExecutorService; the timestamp is
                // boxed here and unboxed by newInstance.
                Object[] args = {this, preInitTimeStamp, callback, task};
                Map map = ReflectionCache.cacheMap;
                // Memoized under -347209859 in ReflectionCache.cacheMap so the class lookup and
                // getDeclaredConstructor run only on the first collection.
                Object constructor = map.get(-347209859);
                if (constructor == null) {
                    double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    constructor = ((Class<?>) ReflectionCache.findClass(
                            54 - (quartSec > 0.0 ? 1 : quartSec == 0.0 ? 0 : -1),
                            (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 33197),
                            509 - (ViewConfiguration.getWindowTouchSlop() >> 8)))
                            .getDeclaredConstructor(DeviceProfiling.class, long.class, CollectDataCallback.class,
                                    ExecutorService.class);
                    map.put(-347209859, constructor);
                }
                batchTask = (Callable<?>) ((Constructor<?>) constructor).newInstance(args);
            } catch (Throwable thrown) {
                Throwable cause = thrown.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw thrown;
            }
            // The returned Future is discarded, so exceptions thrown inside the batch task are not
            // seen by this method or its caller.
            task.submit(batchTask);
            task.shutdown();
            int step = rotationSeed + 37;
            rotationState = step % 128;
            if (step % 2 != 0) {
                int unused = 44 / 0;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Static entry point that lets other classes call the private buildEventBatch; collectedTasks
     * is a raw list whose elements are expected to be JSONObject.
     */
    public static String buildEventBatchOf(DeviceProfiling instance, ArrayList collectedTasks, String eventType,
            long preInitTimeStamp) {
        int step = rotationState + 61;
        rotationSeed = step % 128;
        if (step % 2 != 0) {
            return instance.buildEventBatch(collectedTasks, eventType, preInitTimeStamp);
        }
        instance.buildEventBatch(collectedTasks, eventType, preInitTimeStamp);
        throw null;
    }

    /**
     * Builds the event body as a JSON string: session ID, event type, the collected objects, a
     * skew-corrected timestamp, a fixed version entry and a metadata object; it returns null on
     * any failure.
     */
    private String buildEventBatch(ArrayList<JSONObject> collectedTasks, String eventType, long preInitTimeStamp) {
        DeviceInfoHub infoHub;
        JSONObject payload;
        JSONArray batchCollection;
        Iterator<JSONObject> taskIterator;
        try {
            infoHub = new DeviceInfoHub(this.context);
            payload = new JSONObject();
            byte sessionKeyKey = (byte) (TextUtils.getTrimmedLength("") + 37);
            int sessionKeyLength = TextUtils.getCapsMode("", 0, 0) + 14;
            Object[] sessionKeyOut = new Object[1];
            decryptPlayfair(sessionKeyKey, sessionKeyLength, "", sessionKeyOut);
            // sessionId comes from the last successful init; before init or after close it is null
            // or the empty string.
            payload.put(((String) sessionKeyOut[0]).intern(), sessionId);
            byte typeKeyKey = (byte) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 124);
            int typeKeyLength = (ViewConfiguration.getEdgeSlop() >> 16) + 9;
            Object[] typeKeyOut = new Object[1];
            decryptPlayfair(typeKeyKey, typeKeyLength, "", typeKeyOut);
            payload.put(((String) typeKeyOut[0]).intern(), eventType);
            batchCollection = new JSONArray();
            // A null collectedTasks fails here and makes the method return null; an empty list
            // yields an empty JSON array.
            taskIterator = collectedTasks.iterator();
        } catch (Exception e) {
            SystemClock.elapsedRealtimeNanos();
            DeviceProfilingErrorCodes.PREPARE_E.getErrorCode();
            return null;
        }
        try {
            while (taskIterator.hasNext()) {
                int step = rotationState + 21;
                rotationSeed = step % 128;
                int parity = step % 2;
                // Objects are appended in list order, so the server receives them in the order the
                // tasks were collected.
                batchCollection.put(taskIterator.next());
                if (parity == 0) {
                    throw null;
                }
            }
            byte batchKeyKey = (byte) (Color.argb(0, 0, 0, 0) + 27);
            int batchKeyLength = 6 - (ViewConfiguration.getTapTimeout() >> 16);
            Object[] batchKeyOut = new Object[1];
            decryptPlayfair(batchKeyKey, batchKeyLength, "", batchKeyOut);
            payload.put(((String) batchKeyOut[0]).intern(), batchCollection);

            long timeStamp = System.currentTimeMillis() / 1000L;
            long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
            byte timeKeyKey = (byte) ((packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1) + 102);
            long uptime = SystemClock.uptimeMillis();
            int timeKeyLength = (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 8;
            Object[] timeKeyOut = new Object[1];
            decryptPlayfair(timeKeyKey, timeKeyLength, "", timeKeyOut);
            // Subtracting clockSkew converts local seconds to the server's clock; with a skew of
            // 10, local 2000 is sent as 1990, and the value goes out as a decimal string.
            payload.put(((String) timeKeyOut[0]).intern(), Long.toString(timeStamp - clockSkew));

            JSONObject metadata = new JSONObject();
            long realtimeNanos = SystemClock.elapsedRealtimeNanos();
            int carrierKeyLength = 5 - (realtimeNanos < 0L ? -1 : realtimeNanos == 0L ? 0 : 1);
            Object[] carrierKeyOut = new Object[1];
            decryptXtea(new int[]{-2063770746, -1124048001}, carrierKeyLength, carrierKeyOut);
            // Carrier name is taken fresh for each batch from a new DeviceInfoHub, not reused from
            // the init payload.
            metadata.put(((String) carrierKeyOut[0]).intern(), infoHub.getCarrierName());
            float complexValue = TypedValue.complexToFloat(0);
            int durationKeyLength = 19 - (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1);
            Object[] durationKeyOut = new Object[1];
            decryptXtea(new int[]{}, durationKeyLength, durationKeyOut);
            // Elapsed milliseconds from the timestamp scheduleCollect captured to the moment this
            // batch is assembled.
            metadata.put(((String) durationKeyOut[0]).intern(), System.currentTimeMillis() - preInitTimeStamp);

            long threadTime = SystemClock.currentThreadTimeMillis();
            int versionKeyLength = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 6;
            Object[] versionKeyOut = new Object[1];
            decryptXtea(new int[]{}, versionKeyLength, versionKeyOut);
            String versionKey = ((String) versionKeyOut[0]).intern();
            byte versionValueKey = (byte) (34 - View.resolveSize(0, 0));
            int versionValueLength = ExpandableListView.getPackedPositionGroup(0L) + 5;
            Object[] versionValueOut = new Object[1];
            decryptPlayfair(versionValueKey, versionValueLength, "", versionValueOut);
            payload.put(versionKey, ((String) versionValueOut[0]).intern());

            byte metadataKeyKey = (byte) (32 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
            float pointLength = PointF.length(0.0F, 0.0F);
            int metadataKeyLength = 9 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
            Object[] metadataKeyOut = new Object[1];
            decryptPlayfair(metadataKeyKey, metadataKeyLength, "", metadataKeyOut);
            payload.put(((String) metadataKeyOut[0]).intern(), metadata);
            // Any exception while filling the payload, including a failed decode, is caught below
            // and yields null instead of a partial body.
            return payload.toString();
        } catch (Exception e) {
            SystemClock.elapsedRealtimeNanos();
            DeviceProfilingErrorCodes.PREPARE_E.getErrorCode();
            return null;
        }
    }

    // GETTERS
    public long getCollectionTimeSpend() {
        int step = rotationSeed + 89;
        int current = rotationState = step % 128;
        int parity = step % 2;
        // Nothing shown writes collectionTimeSpend, so it keeps its initial value of 0.
        long spent = collectionTimeSpend;
        int nextStep = current + 23;
        rotationSeed = nextStep % 128;
        if (nextStep % 2 != 0) {
            return spent;
        }
        throw null;
    }

    public long getFullCollectDuration() {
        int step = rotationSeed + 85;
        int current = rotationState = step % 128;
        int parity = step % 2;
        // Reset to 0 by close; the field is public, so other classes may assign it directly.
        long duration = fullCollectDuration;
        int nextStep = current + 47;
        rotationSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return duration;
    }

    public static long getClockSkew() {
        int step = rotationState + 41;
        int current = rotationSeed = step % 128;
        int parity = step % 2;
        // Static because clockSkew is shared: the value reflects the most recent successful init
        // of any instance, in seconds.
        long skew = clockSkew;
        int nextStep = current + 121;
        rotationState = nextStep % 128;
        int nextParity = nextStep % 2;
        return skew;
    }

    // HELPERS
    public String version() {
        // The result is the empty literal; only the shared counters change.
        int current = rotationState;
        int step = current + 45;
        rotationSeed = step % 128;
        int parity = step % 2;
        int nextStep = current + 89;
        rotationSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return "";
    }

    /**
     * Resets the session so a later init can run again; it returns false when the current state is
     * not CLOSED, READY or NONE, including a fresh instance whose state is still null.
     */
    public boolean close() {
        DeviceProfilingState currentState = state;
        DeviceProfilingState closedState = DeviceProfilingState.CLOSED;
        if (currentState != closedState && currentState != DeviceProfilingState.READY) {
            int step = rotationSeed + 117;
            rotationState = step % 128;
            if (step % 2 != 0) {
                DeviceProfilingState noneState = DeviceProfilingState.NONE;
                int unused = 24 / 0;
                if (currentState != noneState) {
                    int failStep = rotationSeed + 95;
                    rotationState = failStep % 128;
                    int failParity = failStep % 2;
                    return false;
                }
            } else if (currentState != DeviceProfilingState.NONE) {
                int failStep = rotationSeed + 95;
                rotationState = failStep % 128;
                int failParity = failStep % 2;
                return false;
            }
        }
        // Clears the session ID and both durations but leaves clockSkew and retryCount alone, and
        // CLOSED is not a state that runInit short-circuits on, so a later init starts over.
        sessionId = "";
        state = closedState;
        initDuration = 0L;
        fullCollectDuration = 0L;
        int closeStep = rotationState + 77;
        rotationSeed = closeStep % 128;
        if (closeStep % 2 != 0) {
            return true;
        }
        throw null;
    }

    @Override
    protected Object clone() {
        try {
            int step = rotationSeed + 7;
            rotationState = step % 128;
            int parity = step % 2;
            Object copy = super.clone();
            int nextStep = rotationState + 25;
            rotationSeed = nextStep % 128;
            if (nextStep % 2 != 0) {
                return copy;
            }
            throw null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private JSONObject buildHsePayload() {
        // The install ID is read before the try, so a failure in sdk or sdk.HSE is not caught by
        // this method's handler.
        String token = sdk.HSE.getInstallId();
        JSONObject payload = new JSONObject();
        int fallback = 0;
        try {
            int tokenKeyLength = (byte) KeyEvent.getModifierMetaStateMask() + 12;
            Object[] tokenKeyOut = new Object[1];
            decryptXtea(new int[]{}, tokenKeyLength, tokenKeyOut);
            // The token is stored under a decoded key; JSONObject.put with a null value removes
            // the key instead of storing null.
            payload.put(((String) tokenKeyOut[0]).intern(), token);
            byte typeKeyKey = (byte) (80 - View.MeasureSpec.makeMeasureSpec(0, 0));
            int typeKeyLength = Color.argb(0, 0, 0, 0) + 4;
            Object[] typeKeyOut = new Object[1];
            decryptPlayfair(typeKeyKey, typeKeyLength, "", typeKeyOut);
            String typeKey = ((String) typeKeyOut[0]).intern();
            int typeValueLength = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 3;
            Object[] typeValueOut = new Object[1];
            decryptXtea(new int[]{929090338, 397064854}, typeValueLength, typeValueOut);
            payload.put(typeKey, ((String) typeValueOut[0]).intern());
            return payload;
        } catch (Exception e) {
            try {
                byte errorKeyKey = (byte) (65 - TextUtils.indexOf("", '0', 0, 0));
                float maxVolume = AudioTrack.getMaxVolume();
                int errorKeyLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 4;
                Object[] errorKeyOut = new Object[1];
                decryptPlayfair(errorKeyKey, errorKeyLength, "", errorKeyOut);
                // The exception message is added under a decoded key, and a failure to add it is
                // ignored so the original error path continues.
                payload.put(((String) errorKeyOut[0]).intern(), e.getMessage());
            } catch (JSONException ignored) {
                // the error entry is optional
            }
            int step = rotationSeed + 9;
            rotationState = step % 128;
            if ((step % 2 == 0 ? 1 : fallback) == 1) {
                return null;
            }
            throw null;
        }
    }

    @KeepName
    public HSEEventResponse hseEvent() {
        // Posts the install-ID payload to a decoded URL on a single-thread executor and blocks
        // until the response is parsed.
        int step = rotationState + 79;
        rotationSeed = step % 128;
        int parity = step % 2;
        long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
        int urlLength = 46 - (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1);
        Object[] urlOut = new Object[1];
        decryptXtea(new int[]{}, urlLength, urlOut);
        String url = ((String) urlOut[0]).intern();
        ExecutorService submitTask = Executors.newSingleThreadExecutor();
        // The payload is built on the calling thread before submission, so a null from
        // buildHsePayload fails here, outside the try below.
        String payload = buildHsePayload().toString();
        android.os.Process.myPid();
        ViewConfiguration.getScrollDefaultDelay();
        // Only the HTTP exchange runs on the worker thread; url and payload are captured as
        // effectively final locals.
        Future<HSEEventResponse> submitFuture = submitTask.submit(() -> postHseEvent(url, payload));
        submitTask.shutdown();
        HSEEventResponse response;
        try {
            // get blocks until postHseEvent returns; a checked or runtime failure inside it
            // arrives as ExecutionException.
            response = submitFuture.get();
        } catch (InterruptedException | ExecutionException | NullPointerException e) {
            // The interrupt flag is set for all three caught types, so a caller that blocks
            // afterwards may see InterruptedException even if the original failure was not an
            // interrupt.
            Thread.currentThread().interrupt();
            AudioTrack.getMinVolume();
            TextUtils.getOffsetBefore("", 0);
            e.getMessage();
            ExpandableListView.getPackedPositionForChild(0, 0);
            DeviceProfilingErrorCodes.HSE_R.getErrorCode();
            return null;
        }
        int nextStep = rotationState + 109;
        rotationSeed = nextStep % 128;
        if (nextStep % 2 != 0) {
            return response;
        }
        throw null;
    }

    /**
     * Performs the HTTPS exchange for hseEvent: method and two fixed headers, an environment
     * header, the UTF-8 payload, then parsing of the body.
     */
    private HSEEventResponse postHseEvent(String url, String payload) {
        try {
            HSEEventResponse response;
            try {
                HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
                byte methodKey = (byte) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 117);
                long uptime = SystemClock.uptimeMillis();
                int methodLength = 5 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
                Object[] methodOut = new Object[1];
                decryptPlayfair(methodKey, methodLength, "", methodOut);
                conn.setRequestMethod(((String) methodOut[0]).intern());
                // setDoOutput must be called before getOutputStream, otherwise HttpURLConnection
                // refuses to open the request body.
                conn.setDoOutput(true);

                int firstHeaderLength = Gravity.getAbsoluteGravity(0, 0) + 12;
                Object[] firstHeaderOut = new Object[1];
                decryptXtea(new int[]{}, firstHeaderLength, firstHeaderOut);
                String firstHeader = ((String) firstHeaderOut[0]).intern();
                byte firstValueKey = (byte) (103 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                int firstValueLength = AndroidCharacter.getMirror('0') - 17;
                Object[] firstValueOut = new Object[1];
                decryptPlayfair(firstValueKey, firstValueLength, "", firstValueOut);
                conn.setRequestProperty(firstHeader, ((String) firstValueOut[0]).intern());

                int secondHeaderLength = ExpandableListView.getPackedPositionType(0L) + 6;
                Object[] secondHeaderOut = new Object[1];
                decryptXtea(new int[]{}, secondHeaderLength, secondHeaderOut);
                String secondHeader = ((String) secondHeaderOut[0]).intern();
                byte secondValueKey = (byte) (108 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                int secondValueLength = TextUtils.indexOf("", "", 0) + 16;
                Object[] secondValueOut = new Object[1];
                decryptPlayfair(secondValueKey, secondValueLength, "", secondValueOut);
                conn.setRequestProperty(secondHeader, ((String) secondValueOut[0]).intern());

                int envHeaderLength = 8 - TextUtils.indexOf("", '0', 0);
                Object[] envHeaderOut = new Object[1];
                decryptXtea(new int[]{}, envHeaderLength, envHeaderOut);
                String envHeader = ((String) envHeaderOut[0]).intern();
                EnvTypes currentType = envType;
                String envValue;
                try {
                    Object[] args = {currentType};
                    // The static method that maps envType to the header value is memoized in
                    // ClassResolver.methodCache under 937104356; invoke is given null as the
                    // receiver, so the method must be static.
                    Map map = ClassResolver.methodCache;
                    Object method = map.get(937104356);
                    if (method == null) {
                        int nameLength = TextUtils.indexOf("", "", 0) + 24;
                        char nameKey = (char) (TextUtils.lastIndexOf("", '0', 0) + 52339);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        method = ((Class<?>) ClassResolver.resolveClass(nameLength, nameKey,
                                187 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)))
                                .getMethod("", EnvTypes.class);
                        map.put(937104356, method);
                    }
                    envValue = (String) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                // A null envValue from the resolver is passed through to setRequestProperty
                // unchanged.
                conn.setRequestProperty(envHeader, envValue);

                OutputStream outputStream = conn.getOutputStream();
                // The body is written as UTF-8 and the stream is closed before getResponseCode,
                // which sends the request and waits for the status.
                outputStream.write(payload.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
                outputStream.close();
                int responseCode = conn.getResponseCode();
                // HttpURLConnection.getInputStream throws IOException for status 400 and above, so
                // error statuses reach the outer handler and rethrow instead of parseHseResponse's
                // non-200 branch.
                InputStream is = new BufferedInputStream(conn.getInputStream());
                response = parseHseResponse(is, responseCode);
                is.close();
            } catch (NullPointerException e) {
                SystemClock.elapsedRealtime();
                TextUtils.indexOf("", '0');
                e.getMessage();
                HSEEventResponse emptyResponse = new HSEEventResponse();
                android.os.Process.getThreadPriority(0);
                return emptyResponse;
            }
            int step = rotationSeed + 53;
            rotationState = step % 128;
            if (step % 2 == 0) {
                return response;
            }
            throw null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Turns an HSE reply into an HSEEventResponse; only status 200 reads the body, and any other
     * status returns a response with its default field values.
     */
    private static HSEEventResponse parseHseResponse(InputStream is, int serverConnResponse) {
        try {
            HSEEventResponse response = new HSEEventResponse();
            if (serverConnResponse == 200) {
                try {
                    // Uses the platform default charset, while the request body is written as
                    // UTF-8.
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder builder = new StringBuilder();
                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            // readLine drops line breaks, so the body is parsed from the
                            // concatenated lines; this is fine for JSON because line breaks are
                            // insignificant there.
                            JSONObject jsonResponse = new JSONObject(builder.toString());
                            byte payloadKey = (byte) KeyEvent.keyCodeFromString("");
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            int payloadLength = 3 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
                            Object[] payloadOut = new Object[1];
                            decryptPlayfair(payloadKey, payloadLength, "", payloadOut);
                            // JSONObject.get throws JSONException for a missing key, which routes
                            // to the catch below with an empty payload.
                            response.payload = jsonResponse.get(((String) payloadOut[0]).intern()).toString();
                            // The status is read from a static field of a reflectively resolved
                            // class, so the resolved field must hold an Enum constant.
                            response.status = (Enum) ((Class<?>) ClassResolver.resolveClass(
                                    View.MeasureSpec.getMode(0) + 21,
                                    (char) (23387 - (byte) KeyEvent.getModifierMetaStateMask()),
                                    KeyEvent.getDeadChar(0, 0) + 23)).getField("").get(null);
                            return response;
                        }
                        int step = rotationSeed + 115;
                        rotationState = step % 128;
                        int parity = step % 2;
                        builder.append(line);
                        if (parity != 0) {
                            int unused = 86 / 0;
                        }
                    }
                } catch (Exception e) {
                    // A read or parse failure still yields a response: an empty payload and a
                    // status taken from a static field of another resolved class.
                    response.payload = "";
                    int fieldLength = View.MeasureSpec.getMode(0) + 21;
                    char fieldKey = (char) (23388 - View.MeasureSpec.makeMeasureSpec(0, 0));
                    float maxVolume = AudioTrack.getMaxVolume();
                    response.status = (Enum) ((Class<?>) ClassResolver.resolveClass(fieldLength, fieldKey,
                            24 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1))).getField("").get(null);
                    TextUtils.lastIndexOf("", '0', 0, 0);
                    DeviceProfilingErrorCodes.HSE_READ.getErrorCode();
                }
            } else {
                int step = rotationSeed + 109;
                rotationState = step % 128;
                int parity = step % 2;
            }
            return response;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // SEND EVENT: Sends the given payload and returns the server status
    public EventResponse sendEvent(DeviceProfilingEventType eventType, String payloadEvent) {
        try {
            String endpoint = "";
            int mapLength = TextUtils.getOffsetAfter("", 0) + 55;
            long threadTime = SystemClock.currentThreadTimeMillis();
            // An int array read from a static field of a reflectively found class maps each event
            // type's ordinal to a route; an ordinal past the array's end throws and goes to
            // rethrow.
            int route = ((int[]) ((Class<?>) ReflectionCache.findClass(mapLength,
                    (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1),
                    TextUtils.getCapsMode("", 0, 0) + 563)).getDeclaredField("").get(null))[eventType.ordinal()];
            // Route 1 and route 2 resolve the endpoint through two different static methods taking
            // envType; any other route leaves the endpoint empty, and new URL with an empty string
            // fails in postEvent, sending it down the retry path.
            if (route == 1) {
                EnvTypes currentType = envType;
                try {
                    Object[] args = {currentType};
                    Map map = ClassResolver.methodCache;
                    // Memoized in ClassResolver.methodCache under 1610544041 so the class lookup
                    // and getMethod run once per process.
                    Object method = map.get(1610544041);
                    if (method == null) {
                        method = ((Class<?>) ClassResolver.resolveClass(View.getDefaultSize(0, 0) + 24,
                                (char) (52337 - TextUtils.lastIndexOf("", '0')), View.MeasureSpec.getMode(0) + 186))
                                .getMethod("", EnvTypes.class);
                        map.put(1610544041, method);
                    }
                    endpoint = (String) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
            } else if (route == 2) {
                EnvTypes currentType = envType;
                try {
                    Object[] args = {currentType};
                    Map map = ClassResolver.methodCache;
                    // The second route's resolver is memoized separately under 525330769.
                    Object method = map.get(525330769);
                    if (method == null) {
                        method = ((Class<?>) ClassResolver.resolveClass(android.os.Process.getGidForName("") + 25,
                                (char) (View.combineMeasuredStates(0, 0) + 52338),
                                186 - TextUtils.indexOf("", ""))).getMethod("", EnvTypes.class);
                        map.put(525330769, method);
                    }
                    endpoint = (String) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                int step = rotationState + 25;
                rotationSeed = step % 128;
                int parity = step % 2;
            }

            // Checked before posting so a retry that arrives with the counter already past
            // maxRetries ends with null without opening a connection.
            if (retryCount > maxRetries) {
                int step = rotationSeed + 121;
                rotationState = step % 128;
                if (step % 2 == 0) {
                    return null;
                }
                int unused = 84 / 0;
                return null;
            }

            // Each call, including every retry started from postEvent, creates its own executor,
            // so a retry chain nests worker threads, each blocked on the next.
            ExecutorService submitTask = Executors.newSingleThreadExecutor();
            String resolvedEndpoint = endpoint;
            Future<EventResponse> submitFuture = submitTask.submit(
                    () -> postEvent(resolvedEndpoint, payloadEvent, eventType));
            submitTask.shutdown();
            try {
                // Blocks until postEvent returns, including any retries it triggers recursively.
                return submitFuture.get();
            } catch (InterruptedException | ExecutionException | NullPointerException e) {
                Thread.currentThread().interrupt();
                ImageFormat.getBitsPerPixel(0);
                DeviceProfilingErrorCodes.SEND_EVENT.getErrorCode();
                return null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Sends one event: responseMessage is used as the URL, the body comes from a reflectively
     * resolved builder, and any failure leads to a backoff sleep and another sendEvent.
     */
    private EventResponse postEvent(String responseMessage, String payloadEvent, DeviceProfilingEventType eventType) {
        try {
            try {
                HttpsURLConnection conn = (HttpsURLConnection) new URL(responseMessage).openConnection();
                byte methodKey = (byte) (117 - TextUtils.indexOf("", ""));
                int methodLength = 4 - (KeyEvent.getMaxKeyCode() >> 16);
                Object[] methodOut = new Object[1];
                decryptPlayfair(methodKey, methodLength, "", methodOut);
                conn.setRequestMethod(((String) methodOut[0]).intern());
                // setDoOutput must precede getOutputStream below, otherwise the connection refuses
                // to open a request body.
                conn.setDoOutput(true);

                int firstHeaderLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 12;
                Object[] firstHeaderOut = new Object[1];
                decryptXtea(new int[]{}, firstHeaderLength, firstHeaderOut);
                String firstHeader = ((String) firstHeaderOut[0]).intern();
                float maxVolume = AudioTrack.getMaxVolume();
                byte firstValueKey = (byte) (104 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                int firstValueLength = 31 - Drawable.resolveOpacity(0, 0);
                Object[] firstValueOut = new Object[1];
                decryptPlayfair(firstValueKey, firstValueLength, "", firstValueOut);
                conn.setRequestProperty(firstHeader, ((String) firstValueOut[0]).intern());

                int secondHeaderLength = 6 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                Object[] secondHeaderOut = new Object[1];
                decryptXtea(new int[]{}, secondHeaderLength, secondHeaderOut);
                String secondHeader = ((String) secondHeaderOut[0]).intern();
                byte secondValueKey = (byte) (108 - View.resolveSizeAndState(0, 0, 0));
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                int secondValueLength = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 15;
                Object[] secondValueOut = new Object[1];
                decryptPlayfair(secondValueKey, secondValueLength, "", secondValueOut);
                conn.setRequestProperty(secondHeader, ((String) secondValueOut[0]).intern());

                byte thirdHeaderKey = (byte) (Color.green(0) + 41);
                int thirdHeaderLength = android.os.Process.getGidForName("") + 9;
                Object[] thirdHeaderOut = new Object[1];
                decryptPlayfair(thirdHeaderKey, thirdHeaderLength, "", thirdHeaderOut);
                String thirdHeader = ((String) thirdHeaderOut[0]).intern();
                byte thirdValueKey = (byte) (TextUtils.lastIndexOf("", '0') + 17);
                int thirdValueLength = 10 - View.getDefaultSize(0, 0);
                Object[] thirdValueOut = new Object[1];
                decryptPlayfair(thirdValueKey, thirdValueLength, "", thirdValueOut);
                conn.setRequestProperty(thirdHeader, ((String) thirdValueOut[0]).intern());

                EnvTypes currentType = envType;
                JSONObject event;
                try {
                    // The builder takes the payload string and envType and returns the JSONObject
                    // that is sent; it is memoized in ClassResolver.methodCache under 318491724.
                    Object[] args = {payloadEvent, currentType};
                    Map map = ClassResolver.methodCache;
                    Object method = map.get(318491724);
                    if (method == null) {
                        method = ((Class<?>) ClassResolver.resolveClass(TextUtils.indexOf("", "") + 23,
                                (char) (-16749876 - Color.rgb(0, 0, 0)),
                                ViewConfiguration.getDoubleTapTimeout() >> 16))
                                .getMethod("", String.class, EnvTypes.class);
                        map.put(318491724, method);
                    }
                    // A null payloadEvent, for example from a failed buildInitPayload, goes to
                    // this builder unchanged.
                    event = (JSONObject) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }

                byte typeKeyKey = (byte) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 54);
                long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                int typeKeyLength = zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1;
                Object[] typeKeyOut = new Object[1];
                decryptPlayfair(typeKeyKey, typeKeyLength, "", typeKeyOut);
                // event.get throws JSONException when the decoded key is missing, which sends the
                // call into the retry path.
                Object typeValue = event.get(((String) typeKeyOut[0]).intern());
                byte skipKey = (byte) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 66);
                float maxVolumeAgain = AudioTrack.getMaxVolume();
                int skipLength = 6 - (maxVolumeAgain > 0.0F ? 1 : maxVolumeAgain == 0.0F ? 0 : -1);
                Object[] skipOut = new Object[1];
                decryptPlayfair(skipKey, skipLength, "", skipOut);
                // When the type entry matches the decoded constant, no body is written and no
                // response is read.
                if (!typeValue.equals(((String) skipOut[0]).intern())) {
                    int sessionKeyLength = 1 - View.resolveSize(0, 0);
                    Object[] sessionKeyOut = new Object[1];
                    decryptXtea(new int[]{-569659236, -853271216}, sessionKeyLength, sessionKeyOut);
                    // The same block and length are decoded twice, so the entry read here is
                    // removed below before the body is written; its value reaches only
                    // parseEventResponse, which uses it to clear the encrypted reply.
                    String sessionId = event.getString(((String) sessionKeyOut[0]).intern());
                    int removeKeyLength = 1 - View.combineMeasuredStates(0, 0);
                    Object[] removeKeyOut = new Object[1];
                    decryptXtea(new int[]{-569659236, -853271216}, removeKeyLength, removeKeyOut);
                    event.remove(((String) removeKeyOut[0]).intern());

                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(event.toString().getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                    outputStream.close();

                    int responseCode = conn.getResponseCode();
                    InputStream is = new BufferedInputStream(conn.getInputStream());
                    // A non-200 status that still yields a readable stream produces an ERROR
                    // EventResponse rather than null.
                    EventResponse retStatus = parseEventResponse(is, eventType, responseCode, sessionId);
                    is.close();
                    return retStatus;
                }
                int step = rotationSeed + 113;
                rotationState = step % 128;
                if (step % 2 == 0) {
                    return null;
                }
                throw null;
            } catch (Exception e) {
                // handled by the retry below
            }

            // Exponential backoff with random jitter before retrying.
            long fetchTime = (long) Math.pow(2.0, ++retryCount) * retryBaseDelay;
            // Example with retryBaseDelay 100 and jitterRatio 0.4: the first retry gives fetchTime
            // 2^1 * 100 = 200 and a jitter step of 80, so nextInt(6) from 0 to 5 yields 200, 120,
            // 40, -40, -120 or -200, and Math.abs makes the sleep 0 to 200 ms; the second retry
            // uses 400 and a step of 160.
            long jitterFetchTime = fetchTime - (long) Math.floor(new SecureRandom().nextInt(6) * (fetchTime * jitterRatio));
            try {
                // The jitter can exceed the base delay and make the value negative, which
                // Thread.sleep rejects, so the absolute value is slept.
                Thread.sleep(Math.abs(jitterFetchTime));
            } catch (InterruptedException | NullPointerException e) {
                Color.red(0);
                DeviceProfilingErrorCodes.SEND_EVENT.getErrorCode();
                Thread.currentThread().interrupt();
                return null;
            }
            // With maxRetries 3, the post is attempted four times; after the fourth failure the
            // counter reaches 4 and the method returns null after one more sleep.
            if (retryCount > maxRetries) {
                int step = rotationSeed + 101;
                rotationState = step % 128;
                if (step % 2 != 0) {
                    View.getDefaultSize(0, 0);
                    DeviceProfilingErrorCodes.RETRY_MAX.getErrorCode();
                    return null;
                }
                View.getDefaultSize(0, 0);
                DeviceProfilingErrorCodes.RETRY_MAX.getErrorCode();
                return null;
            }
            // Recursion goes back through sendEvent, so the endpoint is resolved again and the
            // retry runs on a new worker thread while this one waits.
            return sendEvent(eventType, payloadEvent);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Decodes a server reply: reads the body, clears the encrypted field using the session value
     * taken from the request, and fills the response for INIT or EVENT; other event types and any
     * parse failure give null.
     */
    private EventResponse parseEventResponse(InputStream is, DeviceProfilingEventType eventType, int serverConnResponse,
            String sessionId) {
        try {
            EventResponse retValue = null;
            boolean parsedEvent = false;
            try {
                retValue = new EventResponse();
                // A non-200 status returns an EventResponse carrying
                // DeviceProfilingResponseCodes.ERROR, unlike a parse failure, which returns null.
                if (serverConnResponse != 200) {
                    retValue.code = DeviceProfilingResponseCodes.ERROR;
                    return retValue;
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                JSONObject jsonResponse = new JSONObject(response.toString());
                byte payloadKey = (byte) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 54);
                double quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                int payloadLength = (quartSec > 0.0 ? 1 : quartSec == 0.0 ? 0 : -1) + 1;
                Object[] payloadOut = new Object[1];
                decryptPlayfair(payloadKey, payloadLength, "", payloadOut);
                // getString throws JSONException when the field is missing, which lands in the
                // catch below and makes the result null.
                String encrypted = jsonResponse.getString(((String) payloadOut[0]).intern());

                // CLEAR JSON PAYLOAD
                Map map;
                // The methodCache reference captured here is reused by the INIT branch for its two
                // further lookups.
                String clearStr;
                try {
                    Object[] args = {encrypted, sessionId};
                    map = ClassResolver.methodCache;
                    Object method = map.get(-1982542459);
                    if (method == null) {
                        method = ((Class<?>) ClassResolver.resolveClass(
                                23 - (ViewConfiguration.getLongPressTimeout() >> 16),
                                (char) (ExpandableListView.getPackedPositionGroup(0L) + 27340),
                                ViewConfiguration.getScrollDefaultDelay() >> 16))
                                .getMethod("", String.class, String.class);
                        map.put(-1982542459, method);
                    }
                    // The clearing method is static, takes the encrypted text and the session
                    // value, returns plain JSON text, and is memoized under -1982542459.
                    clearStr = (String) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }

                // INIT replies must carry a session ID, a timestamp, a data object and a settings
                // object; if any is missing or malformed the exception discards the partially
                // filled response and the caller gets null.
                if (eventType == DeviceProfilingEventType.INIT) {
                    JSONObject finalJson = new JSONObject(clearStr);
                    byte sessionKeyKey = (byte) (14 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
                    int sessionKeyLength = (android.os.Process.myTid() >> 22) + 13;
                    Object[] sessionKeyOut = new Object[1];
                    decryptPlayfair(sessionKeyKey, sessionKeyLength, "", sessionKeyOut);
                    // get followed by toString accepts the session ID as either a JSON string or a
                    // number.
                    retValue.sessionID = finalJson.get(((String) sessionKeyOut[0]).intern()).toString();
                    retValue.code = DeviceProfilingResponseCodes.OK;
                    byte timeKeyKey = (byte) (Color.rgb(0, 0, 0) + 16777318);
                    int timeKeyLength = Color.green(0) + 9;
                    Object[] timeKeyOut = new Object[1];
                    decryptPlayfair(timeKeyKey, timeKeyLength, "", timeKeyOut);
                    // Long.parseLong on the field's text accepts a JSON number or a numeric
                    // string; anything else throws NumberFormatException and the result becomes
                    // null.
                    retValue.timestamp = Long.parseLong(finalJson.get(((String) timeKeyOut[0]).intern()).toString());
                    int dataKeyLength = ExpandableListView.getPackedPositionType(0L) + 7;
                    Object[] dataKeyOut = new Object[1];
                    decryptXtea(new int[]{}, dataKeyLength, dataKeyOut);
                    JSONObject dataJsonObject = finalJson.getJSONObject(((String) dataKeyOut[0]).intern());
                    Context currentContext = context;
                    try {
                        // The data object and the context go to a static helper memoized under
                        // 818658038; its return value is ignored.
                        Object[] args = {dataJsonObject, currentContext};
                        Object method = map.get(818658038);
                        if (method == null) {
                            int nameLength = 23 - TextUtils.lastIndexOf("", '0', 0, 0);
                            char nameKey = (char) (TextUtils.getTrimmedLength("") + 560);
                            float pointLength = PointF.length(0.0F, 0.0F);
                            method = ((Class<?>) ClassResolver.resolveClass(nameLength, nameKey,
                                    (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 68))
                                    .getMethod("", JSONObject.class, Context.class);
                            map.put(818658038, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    byte settingsKeyKey = (byte) (107 - KeyEvent.keyCodeFromString(""));
                    int settingsKeyLength = 6 - TextUtils.getOffsetBefore("", 0);
                    Object[] settingsKeyOut = new Object[1];
                    decryptPlayfair(settingsKeyKey, settingsKeyLength, "", settingsKeyOut);
                    JSONObject settingsJson = finalJson.getJSONObject(((String) settingsKeyOut[0]).intern());
                    try {
                        // The settings object goes to another static helper memoized under
                        // 1296319962, whose return value is also ignored.
                        Object[] args = {settingsJson};
                        Object method = map.get(1296319962);
                        if (method == null) {
                            int nameLength = ExpandableListView.getPackedPositionChild(0L) + 25;
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            method = ((Class<?>) ClassResolver.resolveClass(nameLength,
                                    (char) (52206 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                                    (android.os.Process.getThreadPriority(0) + 20 >> 6) + 44))
                                    .getMethod("", JSONObject.class);
                            map.put(1296319962, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    return retValue;
                }
                // EVENT replies only need the timestamp; a missing or non-numeric value leaves
                // parsedEvent false, so the method returns null.
                if (eventType == DeviceProfilingEventType.EVENT) {
                    JSONObject finalJson = new JSONObject(clearStr);
                    retValue.code = DeviceProfilingResponseCodes.OK;
                    byte timeKeyKey = (byte) (102 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
                    int timeKeyLength = View.resolveSize(0, 0) + 9;
                    Object[] timeKeyOut = new Object[1];
                    decryptPlayfair(timeKeyKey, timeKeyLength, "", timeKeyOut);
                    retValue.timestamp = Long.parseLong(finalJson.get(((String) timeKeyOut[0]).intern()).toString());
                    parsedEvent = true;
                }
            } catch (Exception e) {
                // Exceptions from reading, decoding or reflective calls are absorbed here and
                // reported to the caller only as a null result.
                ViewConfiguration.getScrollFriction();
                DeviceProfilingErrorCodes.READ_I.getErrorCode();
            }
            if (parsedEvent) {
                int step = rotationSeed + 111;
                rotationState = step % 128;
                if (step % 2 == 0) {
                    return retValue;
                }
                throw null;
            }
            int step = rotationSeed + 59;
            rotationState = step % 128;
            int parity = step % 2;
            return null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Static entry point that lets other classes obtain the device identifier through the private
     * resolveDeviceId.
     */
    public static String resolveDeviceIdOf(DeviceProfiling instance) {
        int step = rotationState + 95;
        rotationSeed = step % 128;
        int parity = step % 2;
        String deviceId = instance.resolveDeviceId();
        int nextStep = rotationSeed + 123;
        rotationState = nextStep % 128;
        int nextParity = nextStep % 2;
        return deviceId;
    }

    /**
     * Looks up the identifier in the HSE store under a decoded key and falls back to getLastValue
     * when that lookup returns the empty string.
     */
    private String resolveDeviceId() {
        HavenHSE hse = sdk.HSE;
        float minVolume = AudioTrack.getMinVolume();
        byte tokenKey = (byte) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 65);
        int tokenLength = 32 - TextUtils.indexOf("", "", 0);
        Object[] tokenOut = new Object[1];
        decryptPlayfair(tokenKey, tokenLength, "", tokenOut);
        // The primary value is returned as is whenever it is not empty; only an empty value
        // triggers the fallback below.
        String hseEventRes = hse.getValue(((String) tokenOut[0]).intern());
        if (hseEventRes.equals("")) {
            String hseFetchValue = sdk.HSE.getLastValue();
            // A null or empty fallback ends in null, which runInit turns into an empty identifier.
            if (hseFetchValue != null) {
                int step = rotationState + 43;
                rotationSeed = step % 128;
                if (step % 2 == 0) {
                    hseFetchValue.equals("");
                    throw null;
                }
                if (!hseFetchValue.equals("")) {
                    int nextStep = rotationState + 5;
                    rotationSeed = nextStep % 128;
                    int parity = nextStep % 2;
                    return hseFetchValue;
                }
            }
            return null;
        }
        return hseEventRes;
    }

    // CONSTRUCTORS
    public DeviceProfiling(Context ctx, HavenSDK sdk) {
        try {
            // getPressedStateDuration() >> 16 is 0 for any duration below 65536 ms, so the header
            // length is 5.
            int headerLength = 5 - (ViewConfiguration.getPressedStateDuration() >> 16);
            Object[] headerOut = new Object[1];
            decryptXtea(new int[]{}, headerLength, headerOut);
            headerName = ((String) headerOut[0]).intern();
            this.sdk = sdk;
            this.context = ctx;
            // The field has not been assigned yet, so the resolver receives null and must supply
            // the environment on its own.
            EnvTypes currentType = this.envType;
            EnvTypes resolvedType;
            try {
                Object[] args = {currentType};
                Map map = ClassResolver.methodCache;
                // Both constructors cache the resolver under -707876088, so whichever constructor
                // runs first stores the Method that the other reuses.
                Object method = map.get(-707876088);
                if (method == null) {
                    method = ((Class<?>) ClassResolver.resolveClass(72 - AndroidCharacter.getMirror('0'),
                            (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 52338),
                            TextUtils.indexOf("", '0', 0) + 187)).getMethod("", EnvTypes.class);
                    map.put(-707876088, method);
                }
                resolvedType = (EnvTypes) ((Method) method).invoke(null, args);
            } catch (Throwable thrown) {
                Throwable cause = thrown.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw thrown;
            }
            // Assigned only after the resolver succeeds; a failure propagates through rethrow and
            // leaves no constructed instance.
            this.envType = resolvedType;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Same as the two-argument constructor except that the caller's env is passed to the resolver
     * instead of null.
     */
    public DeviceProfiling(Context ctx, HavenSDK sdk, EnvTypes env) {
        try {
            int headerLength = TextUtils.getOffsetAfter("", 0) + 5;
            Object[] headerOut = new Object[1];
            decryptXtea(new int[]{}, headerLength, headerOut);
            headerName = ((String) headerOut[0]).intern();
            this.sdk = sdk;
            this.context = ctx;
            EnvTypes resolvedType;
            try {
                Object[] args = {env};
                Map map = ClassResolver.methodCache;
                Object method = map.get(-707876088);
                if (method == null) {
                    method = ((Class<?>) ClassResolver.resolveClass((ViewConfiguration.getLongPressTimeout() >> 16) + 24,
                            (char) (52338 - (android.os.Process.myPid() >> 22)),
                            186 - (ViewConfiguration.getLongPressTimeout() >> 16)))
                            .getMethod("", EnvTypes.class);
                    map.put(-707876088, method);
                }
                resolvedType = (EnvTypes) ((Method) method).invoke(null, args);
            } catch (Throwable thrown) {
                Throwable cause = thrown.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw thrown;
            }
            this.envType = resolvedType;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Assigns the tables that decryptXtea and decryptPlayfair read; it must run before either
     * decoder is first called.
     */
    static void initTables() {
        keyInts = new int[]{};
        charTable = new char[]{};
        maskChar = '\u6fb8';
    }

    /**
     * Assigns keyStream, which decodeKeyStream reads, and offsetSeed; the static initializer calls
     * it before any decode.
     */
    static void initStatics() {
        keyStream = new byte[]{};
        offsetSeed = 125;
    }

    // Decodes an XTEA-style encrypted int block into a string of the given length.
    private static void decryptXtea(int[] cipherBlock, int length, Object[] outputBuffer) {
        try {
            XteaBlock block = new XteaBlock();
            char[] resultChars = new char[4];
            char[] decoded = new char[cipherBlock.length * 2];
            int[] workingKey = keyInts;
            Throwable failure;
            unpack:
            {
                if (workingKey != null) {
                    int step = cycleIndex + 31;
                    cycleCounter = step % 128;
                    int size = workingKey.length;
                    int[] unpacked = new int[size];
                    // An odd step starts this loop at index 1, leaving element 0 of this unpacked
                    // copy at zero; the copy is used only for its length, since the round keys
                    // come from the second unpacking below.
                    int index = step % 2 != 0 ? 1 : 0;
                    for (; index < size; index++) {
                        int innerStep = cycleIndex + 91;
                        cycleCounter = innerStep % 128;
                        int innerParity = innerStep % 2;
                        int value = workingKey[index];
                        int unpackedValue;
                        try {
                            Object[] args = {value};
                            Map map = ReflectionCache.cacheMap;
                            // The int-to-int unpacking method is memoized in
                            // ReflectionCache.cacheMap under 464604973 and shared by both
                            // unpacking loops.
                            Object method = map.get(464604973);
                            if (method == null) {
                                int nameLength = 10 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                                char nameKey = (char) (Drawable.resolveOpacity(0, 0) + 56762);
                                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                method = ((Class<?>) ReflectionCache.findClass(nameLength, nameKey,
                                        1432 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)))
                                        .getMethod("", int.class);
                                map.put(464604973, method);
                            }
                            unpackedValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            // Breaking out of the labeled block skips the decode and jumps to the
                            // cause-unwrapping throw after it.
                            break unpack;
                        }
                        unpacked[index] = unpackedValue;
                    }
                    workingKey = unpacked;
                }
                int keyLength = workingKey.length;
                int[] roundKeys = new int[keyLength];
                int[] sourceKey = keyInts;
                if (sourceKey != null) {
                    int size = sourceKey.length;
                    int[] unpacked = new int[size];
                    for (int index = 0; index < size; index++) {
                        int value = sourceKey[index];
                        int unpackedValue;
                        try {
                            Object[] args = {value};
                            Map map = ReflectionCache.cacheMap;
                            Object method = map.get(464604973);
                            if (method == null) {
                                method = ((Class<?>) ReflectionCache.findClass(
                                        9 - ExpandableListView.getPackedPositionChild(0L),
                                        (char) (56762 - TextUtils.indexOf("", "")),
                                        1433 - (ViewConfiguration.getDoubleTapTimeout() >> 16)))
                                        .getMethod("", int.class);
                                map.put(464604973, method);
                            }
                            unpackedValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break unpack;
                        }
                        unpacked[index] = unpackedValue;
                    }
                    sourceKey = unpacked;
                }
                // Copies keyLength words; both arrays come from keyInts, so they have the same
                // length.
                System.arraycopy(sourceKey, 0, roundKeys, 0, keyLength);
                block.index = 0;
                // The loop advances only when block.index changes, and nothing in this method
                // increments it, so the reflective call memoized under 134461460 must move it
                // forward.
                while (block.index < cipherBlock.length) {
                    int position = block.index;
                    resultChars[0] = (char) (cipherBlock[position] >> 16);
                    resultChars[1] = (char) cipherBlock[position];
                    resultChars[2] = (char) (cipherBlock[position + 1] >> 16);
                    resultChars[3] = (char) cipherBlock[position + 1];
                    // Splitting each int into two unsigned chars and rejoining them restores the
                    // original bits, for example 0x12345678 becomes 0x1234 and 0x5678 and then
                    // 0x12345678 again.
                    block.v0 = (resultChars[0] << 16) + resultChars[1];
                    block.v1 = (resultChars[2] << 16) + resultChars[3];
                    // expandKey is applied to roundKeys before the rounds of every block and again
                    // after the block's output is taken, so the key words used for each pair
                    // depend on how many pairs came before.
                    XteaBlock.expandKey(roundKeys);
                    for (int round = 0; round < 16; round++) {
                        int roundStep = cycleIndex + 71;
                        cycleCounter = roundStep % 128;
                        int roundParity = roundStep % 2;
                        // Each round XORs the left half with the round key, feeds it through
                        // roundFunc and a reflective combining step, then swaps halves so the new
                        // right half is the combined value.
                        int mixed = XteaBlock.roundFunc(block.v0 ^= roundKeys[round]);
                        int nextValue;
                        try {
                            Object[] args = {block, mixed, block, block};
                            Map map = ReflectionCache.cacheMap;
                            Object method = map.get(-724640654);
                            if (method == null) {
                                Class<?> owner = (Class<?>) ReflectionCache.findClass(
                                        11 - Gravity.getAbsoluteGravity(0, 0),
                                        (char) (TextUtils.indexOf("", "", 0) + 17544),
                                        2256 - (ViewConfiguration.getEdgeSlop() >> 16));
                                byte zero = (byte) 0;
                                Object[] nameOut = new Object[1];
                                decodeKeyStream(zero, (byte) (zero | 7), zero, nameOut);
                                method = owner.getMethod((String) nameOut[0], Object.class, int.class, Object.class,
                                        Object.class);
                                map.put(-724640654, method);
                            }
                            nextValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break unpack;
                        }
                        block.v0 = block.v1;
                        block.v1 = nextValue;
                    }
                    // After the last round the halves are swapped back and whitened with
                    // roundKeys[16] and roundKeys[17], so the key needs at least 18 words.
                    int left = block.v0;
                    int right = block.v0 = block.v1;
                    block.v1 = left;
                    int finalRight = left ^ roundKeys[16];
                    block.v1 = finalRight;
                    int finalLeft = right ^ roundKeys[17];
                    block.v0 = finalLeft;
                    // Unsigned shifts split the final words into high and low chars without sign
                    // extension.
                    resultChars[0] = (char) (finalLeft >>> 16);
                    resultChars[1] = (char) finalLeft;
                    resultChars[2] = (char) (finalRight >>> 16);
                    resultChars[3] = (char) finalRight;
                    XteaBlock.expandKey(roundKeys);
                    int offset = block.index;
                    // Four chars per pair are written at offset * 2, so two ints of input yield
                    // four chars of output.
                    decoded[offset * 2] = resultChars[0];
                    decoded[offset * 2 + 1] = resultChars[1];
                    decoded[offset * 2 + 2] = resultChars[2];
                    decoded[offset * 2 + 3] = resultChars[3];
                    try {
                        Object[] args = {block, block};
                        Map map = ReflectionCache.cacheMap;
                        Object method = map.get(134461460);
                        if (method == null) {
                            Class<?> owner = (Class<?>) ReflectionCache.findClass(11 - TextUtils.indexOf("", "", 0, 0),
                                    (char) (54483 - View.combineMeasuredStates(0, 0)),
                                    (ViewConfiguration.getTouchSlop() >> 8) + 2245);
                            byte zero = (byte) 0;
                            Object[] nameOut = new Object[1];
                            decodeKeyStream(zero, (byte) (zero | 6), zero, nameOut);
                            method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                            map.put(134461460, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break unpack;
                    }
                }
                // Trims the decoded chars to the requested length; extra chars from the final pair
                // are dropped.
                outputBuffer[0] = new String(decoded, 0, length);
                return;
            }
            // Unwraps InvocationTargetException from a reflective failure so the original cause
            // propagates.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes a Playfair-style encoded string of the given length.
    private static void decryptPlayfair(byte key, int outputLength, String encryptedText, Object[] outputBuffer) {
        try {
            int step = cycleIndex + 121;
            cycleCounter = step % 128;
            // Decoding runs only for an even step; on a single thread cycleIndex starts odd and
            // each call adds 121 and then 125 modulo 128, a net even change, so the step stays
            // even.
            if (step % 2 == 0) {
                char[] formattedCipher = encryptedText != null ? encryptedText.toCharArray() : null;
                PairState pairState = new PairState();
                char[] unpackedTable = charTable;
                Throwable failure;
                decode:
                {
                    if (unpackedTable != null) {
                        int size = unpackedTable.length;
                        char[] table = new char[size];
                        for (int index = 0; index < size; index++) {
                            char entry = unpackedTable[index];
                            char unpackedEntry;
                            try {
                                Object[] args = {(int) entry};
                                Map map = ReflectionCache.cacheMap;
                                // Table entries and maskChar go through the same int-to-char
                                // method, memoized under -1427628128.
                                Object method = map.get(-1427628128);
                                if (method == null) {
                                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                    Class<?> owner = (Class<?>) ReflectionCache.findClass(
                                            (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 34,
                                            (char) (19774 - Color.alpha(0)),
                                            View.MeasureSpec.makeMeasureSpec(0, 0) + 1742);
                                    byte zero = (byte) 0;
                                    byte two = (byte) (zero + 2);
                                    Object[] nameOut = new Object[1];
                                    decodeKeyStream(zero, two, (byte) (two - 2), nameOut);
                                    method = owner.getMethod((String) nameOut[0], int.class);
                                    map.put(-1427628128, method);
                                }
                                unpackedEntry = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            table[index] = unpackedEntry;
                        }
                        unpackedTable = table;
                    }
                    char tableSide;
                    try {
                        Object[] args = {(int) maskChar};
                        Map map = ReflectionCache.cacheMap;
                        Object method = map.get(-1427628128);
                        if (method == null) {
                            Class<?> owner = (Class<?>) ReflectionCache.findClass(
                                    33 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                    (char) (19774 - Color.green(0)),
                                    1741 - MotionEvent.axisFromString(""));
                            byte zero = (byte) 0;
                            byte two = (byte) (zero + 2);
                            Object[] nameOut = new Object[1];
                            decodeKeyStream(zero, two, (byte) (two - 2), nameOut);
                            method = owner.getMethod((String) nameOut[0], int.class);
                            map.put(-1427628128, method);
                        }
                        tableSide = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                    }
                    char[] decryptedOutput = new char[outputLength];
                    int pairLength;
                    // An odd length leaves one unpaired final char, which is decoded on its own by
                    // subtracting key; the pair loop then covers only the even prefix.
                    if (outputLength % 2 != 0) {
                        pairLength = outputLength - 1;
                        decryptedOutput[pairLength] = (char) (formattedCipher[pairLength] - key);
                    } else {
                        pairLength = outputLength;
                    }
                    if (pairLength > 1) {
                        pairState.pos = 0;
                        while (pairState.pos < pairLength) {
                            int pos = pairState.pos;
                            char first = formattedCipher[pos];
                            pairState.c1 = first;
                            char second = formattedCipher[pos + 1];
                            pairState.c2 = second;
                            // A pair of identical chars cannot be looked up as a pair, so each is
                            // decoded by subtracting key instead.
                            if (first == second) {
                                decryptedOutput[pos] = (char) (first - key);
                                decryptedOutput[pos + 1] = (char) (second - key);
                            } else {
                                Map map;
                                int column;
                                try {
                                    Object[] args = {pairState, pairState, (int) tableSide, pairState, pairState,
                                            (int) tableSide, pairState, pairState, (int) tableSide, pairState, pairState,
                                            (int) tableSide, pairState};
                                    map = ReflectionCache.cacheMap;
                                    Object method = map.get(-1195389771);
                                    if (method == null) {
                                        float maxVolume = AudioTrack.getMaxVolume();
                                        Class<?> owner = (Class<?>) ReflectionCache.findClass(
                                                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 10,
                                                (char) (Color.red(0) + 17019),
                                                1775 - TextUtils.getTrimmedLength(""));
                                        byte zero = (byte) 0;
                                        byte one = (byte) (zero + 1);
                                        Object[] nameOut = new Object[1];
                                        decodeKeyStream(zero, one, (byte) (one - 1), nameOut);
                                        method = owner.getMethod((String) nameOut[0], Object.class, Object.class,
                                                int.class, Object.class, Object.class, int.class, Object.class,
                                                Object.class, int.class, Object.class, Object.class, int.class,
                                                Object.class);
                                        map.put(-1195389771, method);
                                    }
                                    // Besides returning a column, this call fills the row and
                                    // column fields of pairState that the branches below read.
                                    column = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break decode;
                                }
                                int col2 = pairState.col2;
                                if (column != col2) {
                                    int row1 = pairState.row1;
                                    int row2 = pairState.row2;
                                    if (row1 != row2) {
                                        // Rectangle: swap the columns
                                        int secondIndex = row2 * tableSide + pairState.col1;
                                        int at = pairState.pos;
                                        decryptedOutput[at] = unpackedTable[row1 * tableSide + col2];
                                        decryptedOutput[at + 1] = unpackedTable[secondIndex];
                                    } else {
                                        // Same row: shift each column left
                                        int col1 = pairState.col1 = (pairState.col1 + tableSide - 1) % tableSide;
                                        int shiftedCol2 = pairState.col2 = (col2 + tableSide - 1) % tableSide;
                                        int at = pairState.pos;
                                        decryptedOutput[at] = unpackedTable[row1 * tableSide + col1];
                                        decryptedOutput[at + 1] = unpackedTable[row2 * tableSide + shiftedCol2];
                                    }
                                } else {
                                    // Same column: the first index comes from a reflective helper
                                    // memoized under -1380703573, which may also update pairState
                                    // before the second index is read.
                                    int firstIndex;
                                    try {
                                        Object[] args = {pairState, pairState, (int) tableSide, (int) tableSide,
                                                pairState, pairState, (int) tableSide, (int) tableSide, pairState,
                                                (int) tableSide, pairState};
                                        Object method = map.get(-1380703573);
                                        if (method == null) {
                                            float minVolume = AudioTrack.getMinVolume();
                                            Class<?> owner = (Class<?>) ReflectionCache.findClass(
                                                    11 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                                    (char) (View.resolveSize(0, 0) + 54483),
                                                    View.resolveSizeAndState(0, 0, 0) + 2245);
                                            byte zero = (byte) 0;
                                            byte same = zero;
                                            Object[] nameOut = new Object[1];
                                            decodeKeyStream(zero, same, same, nameOut);
                                            method = owner.getMethod((String) nameOut[0], Object.class, Object.class,
                                                    int.class, int.class, Object.class, Object.class, int.class,
                                                    int.class, Object.class, int.class, Object.class);
                                            map.put(-1380703573, method);
                                        }
                                        firstIndex = (Integer) ((Method) method).invoke(null, args);
                                    } catch (Throwable thrown) {
                                        failure = thrown;
                                        break decode;
                                    }
                                    int secondIndex = pairState.row2 * tableSide + pairState.col2;
                                    int at = pairState.pos;
                                    decryptedOutput[at] = unpackedTable[firstIndex];
                                    decryptedOutput[at + 1] = unpackedTable[secondIndex];
                                }
                            }
                            // Advances by two because each iteration consumes one pair of input
                            // chars.
                            pairState.pos += 2;
                        }
                    }
                    // Updates cycleIndex from cycleCounter, which is what keeps the next call's
                    // entry step even.
                    int xorStep = cycleCounter + 125;
                    cycleIndex = xorStep % 128;
                    int xorParity = xorStep % 2;
                    for (int i = 0; i < outputLength; i++) {
                        int charStep = cycleIndex + 101;
                        cycleCounter = charStep % 128;
                        int charParity = charStep % 2;
                        // XOR with the same constant is its own inverse, so this final mask undoes
                        // a matching XOR applied when the text was encoded.
                        decryptedOutput[i] ^= 0x359a;
                    }
                    outputBuffer[0] = new String(decryptedOutput);
                    return;
                }
                // Unwraps InvocationTargetException so the cause from a failed reflective helper
                // reaches the caller.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            throw null;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Builds a method name from the static key stream.
    private static void decodeKeyStream(int rightRotation, int delta, short times, Object[] outputBuffer) {
        // The starting index is 3 - 2 * rightRotation; callers here pass 0, so the first stream
        // byte read is at index 4.
        int index = 3 - rightRotation * 2;
        // encLen is 1 - 4 * times, so times 0, as every call here passes, gives one byte and times
        // -1 gives five; times of 1 or more give a length of zero or less and fail.
        int encLen = 1 - times * 4;
        int value = 115 - delta;
        byte[] stream = keyStream;
        byte[] tmpResult = new byte[encLen];
        int pointer;
        if (stream == null) {
            value += encLen;
            pointer = 0;
        } else {
            pointer = 0;
        }
        while (true) {
            int next = pointer + 1;
            // The first byte is 115 - delta; each later byte adds the next stream byte to the
            // running value, so the output depends on all earlier stream entries.
            tmpResult[pointer] = (byte) value;
            if (next == encLen) {
                // The String(byte[], int) constructor puts the given high byte, here 0, above each
                // byte's low 8 bits, producing one char per byte.
                outputBuffer[0] = new String(tmpResult, 0);
                return;
            }
            index++;
            value += stream[index];
            pointer = next;
        }
    }

    /**
     * The unchecked cast lets T be inferred as RuntimeException at call sites, so any Throwable,
     * checked or not, is thrown as is; the declared return value is never produced, and writing
     * throw rethrow(x) satisfies the compiler's flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
