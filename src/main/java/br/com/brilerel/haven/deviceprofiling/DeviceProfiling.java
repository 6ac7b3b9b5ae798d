package br.com.brilerel.haven.deviceprofiling;

import io.unico.internal.BlowfishMath;
import io.unico.internal.SymbolPermutation;
import io.unico.sdk.capture.CipherState;
import app.device.DeviceInfoHub;
import io.unico.sdk.capture.ReflectionCache;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.RequiresPermission;

import br.com.brilerel.haven.HavenHSE;
import br.com.brilerel.haven.deviceprofiling.enums.DeviceProfilingErrorCodes;
import br.com.brilerel.haven.deviceprofiling.enums.DeviceProfilingEventType;
import br.com.brilerel.haven.deviceprofiling.enums.DeviceProfilingResponseCodes;
import br.com.brilerel.haven.deviceprofiling.enums.DeviceProfilingState;
import br.com.brilerel.haven.deviceprofiling.enums.EnumHandler;
import br.com.brilerel.haven.deviceprofiling.enums.EnvTypes;
import br.com.brilerel.haven.deviceprofiling.featureflag.CustomConfig;
import br.com.brilerel.haven.deviceprofiling.featureflag.FeatureFlag;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProfiling {

    private static int[] cipherKeys;
    private static long charCipherSeed;
    private static long timeOffset;

    private DeviceProfilingState state;
    private String sessionId;
    private EnvTypes envType;
    private String lastError;
    private br.com.brilerel.haven.HavenSDK havenSdk;
    private final String initKey;
    Context context;
    long initDuration = 0L;
    long collectDuration = 0L;
    long collectionTimeSpend = 0L;
    int maxRetries = 3;
    int retryDelayMs = 100;
    int backoffBase = 2;
    double jitterFactor = 0.4;
    int retryCount = 0;

    static {
        initCipherKeys();
    }

    public DeviceProfiling(Context context, br.com.brilerel.haven.HavenSDK havenSdk) {
        int keyLength = 5 - (ViewConfiguration.getLongPressTimeout() >> 16);
        Object[] decoded = new Object[1];
        decodeBlocks(new int[]{}, keyLength, decoded);
        this.initKey = ((String) decoded[0]).intern();
        this.havenSdk = havenSdk;
        this.context = context;
        this.envType = EnumHandler.handleEnvrioment(envType);
    }

    public DeviceProfiling(Context context, br.com.brilerel.haven.HavenSDK havenSdk, EnvTypes envType) {
        int keyLength = (ViewConfiguration.getEdgeSlop() >> 16) + 5;
        Object[] decoded = new Object[1];
        decodeBlocks(new int[]{}, keyLength, decoded);
        this.initKey = ((String) decoded[0]).intern();
        this.havenSdk = havenSdk;
        this.context = context;
        this.envType = EnumHandler.handleEnvrioment(envType);
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_CONNECT"})
    public EventResponse initSDK() {
        try {
            return initInternal(false);
        } catch (Exception e) {
            return null;
        }
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_CONNECT"})
    public EventResponse initSDK(boolean isOffline) {
        try {
            return initInternal(isOffline);
        } catch (Exception e) {
            return null;
        }
    }

    private EventResponse initInternal(boolean isOffline) {
        try {
            retryCount = 0;
            long startInit = System.currentTimeMillis();

            if (state == DeviceProfilingState.READY) {
                return new EventResponse(DeviceProfilingResponseCodes.FINISHED, sessionId, null, initDuration);
            }

            if (state == DeviceProfilingState.INITIALIZING) {
                int messageIndex = ViewConfiguration.getMaximumFlingVelocity() >> 16;
                Object[] decoded = new Object[1];
                decodeString("", messageIndex, decoded);
                return new EventResponse(DeviceProfilingResponseCodes.ERROR, null, ((String) decoded[0]).intern(), 0L);
            }

            String session = readStoredSession();
            if (session == null || session.isEmpty()) session = "";

            String body = buildInitBody(session, startInit);
            EventResponse response = sendEvent(DeviceProfilingEventType.INIT, body);
            if (response == null) {
                int messageIndex = ViewConfiguration.getKeyRepeatDelay() >> 16;
                Object[] decoded = new Object[1];
                decodeString("", messageIndex, decoded);
                return new EventResponse(DeviceProfilingResponseCodes.ERROR, null, ((String) decoded[0]).intern(), 0L);
            }

            if (response.code != DeviceProfilingResponseCodes.OK) {
                int messageIndex = ViewConfiguration.getTouchSlop() >> 8;
                Object[] decoded = new Object[1];
                decodeString("", messageIndex, decoded);
                return new EventResponse(DeviceProfilingResponseCodes.ERROR, null, ((String) decoded[0]).intern(), 0L);
            }

            this.sessionId = response.sessionID;
            long serverTimestamp = response.timestamp;
            long localTimestamp = System.currentTimeMillis() / 1000L;

            timeOffset = localTimestamp - serverTimestamp;

            this.state = DeviceProfilingState.READY;

            if (isOffline) {
                collectAsync(new CollectDataCallback() {
                    @Override
                    public void onError(Exception error) {
                    }

                    @Override
                    public void onSuccess(EventResponse response) {
                    }
                });
            }

            this.initDuration = System.currentTimeMillis() - startInit;
            return new EventResponse(DeviceProfilingResponseCodes.OK, sessionId, null, initDuration);
        } catch (Exception e) {
            View.MeasureSpec.makeMeasureSpec(0, 0);
            DeviceProfilingErrorCodes.INIT.getErrorCode();
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            int messageIndex = 1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
            Object[] decoded = new Object[1];
            decodeString("", messageIndex, decoded);
            return new EventResponse(DeviceProfilingResponseCodes.ERROR, null, ((String) decoded[0]).intern(), 0L);
        }
    }

    private void collectAsync(CollectDataCallback callback) {
        long collectStart = System.currentTimeMillis();
        retryCount = 0;

        if (state != DeviceProfilingState.READY) {
            try {
                initInternal(false);
            } catch (Exception e) {
                int messageIndex = ExpandableListView.getPackedPositionGroup(0L);
                Object[] decoded = new Object[1];
                decodeString("", messageIndex, decoded);
                callback.onError(new RuntimeException(((String) decoded[0]).intern()));
            }

            if (state != DeviceProfilingState.READY) {
                int messageLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 49;
                Object[] decoded = new Object[1];
                decodeBlocks(new int[]{}, messageLength, decoded);
                callback.onError(new RuntimeException(((String) decoded[0]).intern()));
                return;
            }
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Callable<String>() {
            private static char[] sourceChars = {};

            // Decodes an obfuscated string from the character table, optionally mixing, rotating and reversing it
            private static void decodeChars(int[] layout, boolean reverse, String flags, Object[] result) {
                try {
                    byte[] flagBytes = flags != null ? flags.getBytes("") : null;
                    CipherState indexState = new CipherState();
                    int start = layout[0];
                    int length = layout[1];
                    int shift = layout[2];
                    int rotation = layout[3];
                    char[] chars = sourceChars;
                    if (chars != null) {
                        int count = chars.length;
                        char[] mapped = new char[count];
                        for (int k = 0; k < count; k++) {
                            char c = chars[k];
                            char value;
                            try {
                                Object[] args = {(int) c};
                                Map<Object, Object> map = ReflectionCache.cache;
                                Object method = map.get(201237746);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.lookupClass(54 - TextUtils.indexOf("", '0', 0),
                                            (char) (-16738117 - Color.rgb(0, 0, 0)), Color.alpha(0) + 55))
                                            .getMethod("", int.class);
                                    map.put(201237746, method);
                                }
                                value = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            mapped[k] = value;
                        }
                        chars = mapped;
                    }
                    char[] text = new char[length];
                    System.arraycopy(chars, start, text, 0, length);
                    if (flagBytes != null) {
                        char[] mixed = new char[length];
                        indexState.index = 0;
                        char previous = '\0';
                        while (indexState.index < length) {
                            int index = indexState.index;
                            char current = text[index];
                            char value;
                            if (flagBytes[index] == 1) {
                                try {
                                    Object[] args = {(int) current, (int) previous};
                                    Map<Object, Object> map = ReflectionCache.cache;
                                    Object method = map.get(1465041972);
                                    if (method == null) {
                                        Class owner = (Class) ReflectionCache.lookupClass(KeyEvent.normalizeMetaState(0) + 426, (char) (AndroidCharacter.getMirror('0')
                                                + 35936), Color.green(0) + 23);
                                        method = owner.getMethod("", int.class, int.class);
                                        map.put(1465041972, method);
                                    }
                                    value = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                            } else {
                                try {
                                    Object[] args = {(int) current, (int) previous};
                                    Map<Object, Object> map = ReflectionCache.cache;
                                    Object method = map.get(1002084071);
                                    if (method == null) {
                                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                        char classKey = (char) (53998 - (packedPositionForChild < 0L ? -1
                                                : packedPositionForChild == 0L ? 0 : 1));
                                        int classOffset = TextUtils.lastIndexOf("", '0') + 565;
                                        float complexToFloat = TypedValue.complexToFloat(0);
                                        Class owner = (Class) ReflectionCache.lookupClass(classOffset, classKey,
                                                23 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
                                        method = owner.getMethod("", int.class, int.class);
                                        map.put(1002084071, method);
                                    }
                                    value = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                            }
                            mixed[index] = value;
                            previous = mixed[indexState.index];
                            try {
                                Object[] args = {indexState, indexState};
                                Map<Object, Object> map = ReflectionCache.cache;
                                Object method = map.get(719445340);
                                if (method == null) {
                                    char classKey = (char) TextUtils.getTrimmedLength("");
                                    int classOffset = KeyEvent.normalizeMetaState(0) + 110;
                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    method = ((Class) ReflectionCache.lookupClass(classOffset, classKey,
                                            24 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)))
                                            .getMethod("", Object.class, Object.class);
                                    map.put(719445340, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                        }
                        text = mixed;
                    }
                    if (rotation > 0) {
                        char[] copy = new char[length];
                        System.arraycopy(text, 0, copy, 0, length);
                        int split = length - rotation;
                        System.arraycopy(copy, 0, text, split, rotation);
                        System.arraycopy(copy, rotation, text, 0, split);
                    }
                    if (reverse) {
                        char[] reversed = new char[length];
                        for (indexState.index = 0; indexState.index < length; indexState.index++) {
                            reversed[indexState.index] = text[length - indexState.index - 1];
                        }
                        text = reversed;
                    }
                    if (shift > 0) {
                        for (indexState.index = 0; indexState.index < length; indexState.index++) {
                            text[indexState.index] -= layout[2];
                        }
                    }
                    result[0] = new String(text);
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

            @Override
            public String call() {
                return runCollection();
            }

            public String runCollection() {
                try {
                    ArrayList<JSONObject> handlers = HandleCollectors.collectProfiles(context);
                    String innerSession = readStoredSession();
                    HSEEventResponse innerResponse = new HSEEventResponse();
                    if (innerSession == null || innerSession.isEmpty()) {
                        innerResponse = hseEvent();
                    }

                    if (innerResponse == null) {
                        innerSession = "";
                    } else if (innerResponse.value.isEmpty()) {
                        Object[] decoded = new Object[1];
                        decodeChars(new int[]{}, false, "", decoded);
                        havenSdk.HSE.putValue(innerSession, ((String) decoded[0]).intern());
                    } else {
                        innerSession = innerResponse.value;
                        Object[] decoded = new Object[1];
                        decodeChars(new int[]{}, false, "", decoded);
                        havenSdk.HSE.putValue(innerSession, ((String) decoded[0]).intern());
                    }

                    handlers.removeIf(Objects::isNull);
                    String body = buildCollectBody(handlers, innerSession, collectStart);
                    EventResponse eventResponse = sendEvent(DeviceProfilingEventType.EVENT, body);
                    if (eventResponse == null) {
                        int messageLength = TextUtils.lastIndexOf("", '0', 0) + 36;
                        Object[] failure = new Object[1];
                        decodeBlocks(new int[]{}, messageLength, failure);
                        callback.onError(new RuntimeException(((String) failure[0]).intern()));
                        return null;
                    }
                    if (eventResponse.code == DeviceProfilingResponseCodes.OK) {
                        long nowSeconds = System.currentTimeMillis() / 1000L;
                    }
                    collectDuration = System.currentTimeMillis() - collectStart;
                    callback.onSuccess(eventResponse);
                    Object[] decoded = new Object[1];
                    decodeChars(new int[]{}, true, "\u0001\u0001\u0001\u0001", decoded);
                    return ((String) decoded[0]).intern();
                } catch (RuntimeException e) {
                    executor.shutdown();
                    DeviceProfilingErrorCodes.COLLECT_CALL.getErrorCode();
                    Object[] decoded = new Object[1];
                    decodeChars(new int[]{}, true, "", decoded);
                    callback.onError(new RuntimeException(((String) decoded[0]).intern()));
                    return null;
                }
            }
        });
        executor.shutdown();
    }

    private EventResponse collectSync() {
        final long collectStart = System.currentTimeMillis();
        retryCount = 0;

        if (state != DeviceProfilingState.READY) {
            initInternal(false);

            if (state != DeviceProfilingState.READY) {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int messageLength = 50 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                Object[] decoded = new Object[1];
                decodeBlocks(new int[]{}, messageLength, decoded);
                return new EventResponse(DeviceProfilingResponseCodes.ERROR, null, ((String) decoded[0]).intern(), 0L);
            }
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<EventResponse> future = executor.submit(() -> collectWithDuration(collectStart));
        EventResponse response = null;
        try {
            response = future.get();
            executor.shutdown();
        } catch (ExecutionException | InterruptedException | NullPointerException e) {
            Thread.currentThread().interrupt();
            TypedValue.complexToFloat(0);
            DeviceProfilingErrorCodes.COLLECT.getErrorCode();
        }
        return response;
    }

    private EventResponse collectWithDuration(long collectStart) {
        try {
            long start = System.currentTimeMillis();
            String session = readStoredSession();
            HSEEventResponse hseResponse = new HSEEventResponse();

            if (session == null || session.isEmpty()) {
                hseResponse = hseEvent();
            }

            if (hseResponse == null) {
                session = "";
            } else if (hseResponse.value.isEmpty()) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int keyIndex = 1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                Object[] decoded = new Object[1];
                decodeString("", keyIndex, decoded);
                havenSdk.HSE.putValue(session, ((String) decoded[0]).intern());
            } else {
                session = hseResponse.value;
                int keyIndex = -1 - TextUtils.lastIndexOf("", '0', 0, 0);
                Object[] decoded = new Object[1];
                decodeString("", keyIndex, decoded);
                havenSdk.HSE.putValue(session, ((String) decoded[0]).intern());
            }

            ArrayList<JSONObject> handlers = HandleCollectors.collectProfiles(context);
            collectionTimeSpend = System.currentTimeMillis() - start;
            String body = buildCollectBody(handlers, session, collectStart);
            EventResponse response = sendEvent(DeviceProfilingEventType.EVENT, body);

            if (response == null) {
                int messageLength = TextUtils.lastIndexOf("", '0', 0) + 36;
                Object[] decoded = new Object[1];
                decodeBlocks(new int[]{}, messageLength, decoded);
                return new EventResponse(DeviceProfilingResponseCodes.ERROR, null, ((String) decoded[0]).intern(), 0L);
            }

            if (response.code == DeviceProfilingResponseCodes.OK) {
                long nowSeconds = System.currentTimeMillis() / 1000L;
            } else {
                return response;
            }

            collectDuration = System.currentTimeMillis() - collectStart;
            return new EventResponse(DeviceProfilingResponseCodes.OK, sessionId, null, collectDuration);
        } catch (Exception e) {
            TextUtils.getOffsetBefore("", 0);
            DeviceProfilingErrorCodes.COLLECT.getErrorCode();
            int messageIndex = -1 - TextUtils.lastIndexOf("", '0', 0);
            Object[] decoded = new Object[1];
            decodeString("", messageIndex, decoded);
            return new EventResponse(DeviceProfilingResponseCodes.ERROR, null, ((String) decoded[0]).intern(), 0L);
        }
    }

    public HSEEventResponse hseEvent() {
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int urlLength = 47 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
        Object[] decoded = new Object[1];
        decodeBlocks(new int[]{}, urlLength, decoded);
        String url = ((String) decoded[0]).intern();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        String body = buildHseBody().toString();
        Future<HSEEventResponse> future = executor.submit(() -> postHse(url, body));
        executor.shutdown();

        try {
            return future.get();
        } catch (InterruptedException | ExecutionException | NullPointerException e) {
            Thread.currentThread().interrupt();
            TextUtils.getOffsetAfter("", 0);
            DeviceProfilingErrorCodes.HSE_R.getErrorCode();
            return null;
        }
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_CONNECT"})
    public void collect(CollectDataCallback callback) {
        collectAsync(callback);
    }

    @RequiresPermission(allOf = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_CONNECT"})
    public EventResponse collect() {
        try {
            return collectSync();
        } catch (Exception e) {
            return null;
        }
    }

    public EventResponse sendEvent(DeviceProfilingEventType type, String body) {
        String uri;
        switch (type) {
            case INIT:
                uri = EnumHandler.handleInitURI(envType);
                break;
            case EVENT:
                uri = EnumHandler.handleEventURI(envType);
                break;
            default:
                uri = "";
                break;
        }

        if (retryCount > maxRetries) {
            return null;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        String target = uri;
        Future<EventResponse> future = executor.submit(() -> postEvent(target, body, type));
        executor.shutdown();

        try {
            return future.get();
        } catch (InterruptedException | ExecutionException | NullPointerException e) {
            Thread.currentThread().interrupt();
            ViewConfiguration.getTapTimeout();
            DeviceProfilingErrorCodes.SEND_EVENT.getErrorCode();
            return null;
        }
    }

    public boolean close() {
        DeviceProfilingState current = this.state;
        if (current != DeviceProfilingState.CLOSED && current != DeviceProfilingState.READY
                && current != DeviceProfilingState.NONE) {
            return false;
        }

        this.sessionId = "";
        this.state = DeviceProfilingState.CLOSED;
        this.initDuration = 0L;
        this.collectDuration = 0L;
        return true;
    }

    public long getCollectionTimeSpend() {
        return collectionTimeSpend;
    }

    public long getFullCollectDuration() {
        return collectDuration;
    }

    public long getFullInitDuration() {
        return initDuration;
    }

    public String getLastError() {
        return lastError;
    }

    public String version() {
        return "";
    }

    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes an obfuscated string using the character cipher seeded by charCipherSeed
    private static void decodeString(String data, int shift, Object[] result) {
        try {
            char[] chars = data != null ? data.toCharArray() : null;
            CipherState cipherState = new CipherState();
            char[] decodedChars = SymbolPermutation.permute(charCipherSeed ^ 0xb5d20609f8b590eeL, chars, shift);
            cipherState.index = 4;
            while (cipherState.index < decodedChars.length) {
                int index = cipherState.index;
                int position = cipherState.offset = index - 4;
                long value = decodedChars[index] ^ decodedChars[index % 4];
                long step = position;
                long seed = charCipherSeed;
                Map<Object, Object> map = ReflectionCache.cache;
                char decodedChar;
                try {
                    Object[] args = {value, step, seed};
                    Object method = map.get(2054970127);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.lookupClass(Color.red(0) + 564,
                                (char) ((ViewConfiguration.getTouchSlop() >> 8) + 53999), ImageFormat.getBitsPerPixel(0) + 24);
                        method = owner.getMethod("", long.class, long.class, long.class);
                        map.put(2054970127, method);
                    }
                    decodedChar = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                decodedChars[index] = decodedChar;
                try {
                    Object[] args = {cipherState, cipherState};
                    Object method = map.get(545095591);
                    if (method == null) {
                        method = ((Class) ReflectionCache.lookupClass(449 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                (char) KeyEvent.keyCodeFromString(""), Color.green(0) + 23))
                                .getMethod("", Object.class, Object.class);
                        map.put(545095591, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            result[0] = new String(decodedChars, 4, decodedChars.length - 4);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes an obfuscated string stored as 32-bit blocks with a 16-round block cipher
    private static void decodeBlocks(int[] data, int length, Object[] result) {
        try {
            CipherState cipherState = new CipherState();
            char[] block = new char[4];
            char[] output = new char[data.length * 2];
            int[] keys = cipherKeys;
            if (keys != null) {
                int count = keys.length;
                int[] transformed = new int[count];
                for (int k = 0; k < count; k++) {
                    int key = keys[k];
                    int value;
                    try {
                        Object[] args = {key};
                        Map<Object, Object> map = ReflectionCache.cache;
                        Object method = map.get(1718529869);
                        if (method == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            method = ((Class) ReflectionCache.lookupClass(-16776881 - Color.rgb(0, 0, 0),
                                    (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), Color.green(0) + 23)).getMethod("", int.class);
                            map.put(1718529869, method);
                        }
                        value = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    transformed[k] = value;
                }
                keys = transformed;
            }
            int keyCount = keys.length;
            int[] schedule = new int[keyCount];
            int[] source = cipherKeys;
            if (source != null) {
                int count = source.length;
                int[] transformed = new int[count];
                for (int k = 0; k < count; k++) {
                    int key = source[k];
                    int value;
                    try {
                        Object[] args = {key};
                        Map<Object, Object> map = ReflectionCache.cache;
                        Object method = map.get(1718529869);
                        if (method == null) {
                            method = ((Class) ReflectionCache.lookupClass((ViewConfiguration.getWindowTouchSlop() >> 8) + 335,
                                    (char) View.MeasureSpec.getSize(0),
                                    TextUtils.getOffsetAfter("", 0) + 23)).getMethod("", int.class);
                            map.put(1718529869, method);
                        }
                        value = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    transformed[k] = value;
                }
                source = transformed;
            }
            System.arraycopy(source, 0, schedule, 0, keyCount);
            cipherState.index = 0;
            while (cipherState.index < data.length) {
                int position = cipherState.index;
                block[0] = (char) (data[position] >> 16);
                block[1] = (char) data[position];
                block[2] = (char) (data[position + 1] >> 16);
                block[3] = (char) data[position + 1];
                cipherState.left = (block[0] << 16) + block[1];
                cipherState.right = (block[2] << 16) + block[3];
                BlowfishMath.reverse(schedule);
                for (int round = 0; round < 16; round++) {
                    int mixed = BlowfishMath.roundFunction(cipherState.left ^= schedule[round]);
                    int next;
                    try {
                        Object[] args = {cipherState, mixed, cipherState, cipherState};
                        Map<Object, Object> map = ReflectionCache.cache;
                        Object method = map.get(-2169140);
                        if (method == null) {
                            method = ((Class) ReflectionCache.lookupClass(-16777216 - Color.rgb(0, 0, 0),
                                    (char) ((android.os.Process.myTid() >> 22) + 23848), 103 - AndroidCharacter.getMirror('0')))
                                    .getMethod("", Object.class, int.class, Object.class, Object.class);
                            map.put(-2169140, method);
                        }
                        next = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    cipherState.left = cipherState.right;
                    cipherState.right = next;
                }
                int left = cipherState.left;
                int right = cipherState.left = cipherState.right;
                cipherState.right = left;
                int finalRight = left ^ schedule[16];
                cipherState.right = finalRight;
                int finalLeft = schedule[17] ^ right;
                cipherState.left = finalLeft;
                block[0] = (char) (finalLeft >>> 16);
                block[1] = (char) finalLeft;
                block[2] = (char) (finalRight >>> 16);
                block[3] = (char) finalRight;
                BlowfishMath.reverse(schedule);
                int index = cipherState.index;
                output[index * 2] = block[0];
                output[index * 2 + 1] = block[1];
                output[index * 2 + 2] = block[2];
                output[index * 2 + 3] = block[3];
                try {
                    Object[] args = {cipherState, cipherState};
                    Map<Object, Object> map = ReflectionCache.cache;
                    Object method = map.get(-1342373483);
                    if (method == null) {
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        float pointLength = PointF.length(0.0F, 0.0F);
                        method = ((Class) ReflectionCache.lookupClass((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 518,
                                (char) (1
                                - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                                TextUtils.lastIndexOf("", '0', 0) + 24))
                                .getMethod("", Object.class, Object.class);
                        map.put(-1342373483, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            result[0] = new String(output, 0, length);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private EventResponse parseResponse(InputStream inputStream, DeviceProfilingEventType type, int code, String eventPayload) {
        try
        {
            EventResponse response = new EventResponse();
            if (code != 200)
            {
                response.code = DeviceProfilingResponseCodes.ERROR;
                return response;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder buffer = new StringBuilder();
            while (true)
            {
                String line = bufferedReader.readLine();
                if (line == null)
                {
                    break;
                }
                buffer.append(line);
            }

            JSONObject json = new JSONObject(buffer.toString());
            int eventIndex = Color.argb(0, 0, 0, 0);
            Object[] eventKey = new Object[1];
            decodeString("", eventIndex, eventKey);
            String data = DeviceProfilingCrypto.decryptEvent(json.getString(((String) eventKey[0]).intern()), eventPayload);

            if (type == DeviceProfilingEventType.INIT)
            {
                JSONObject responseObj = new JSONObject(data);
                int sessionIndex = ViewConfiguration.getMinimumFlingVelocity() >> 16;
                Object[] sessionKey = new Object[1];
                decodeString("", sessionIndex, sessionKey);
                response.sessionID = responseObj.get(((String) sessionKey[0]).intern()).toString();
                response.code = DeviceProfilingResponseCodes.OK;

                int timestampLength = 9 - KeyEvent.normalizeMetaState(0);
                Object[] timestampKey = new Object[1];
                decodeBlocks(new int[]{}, timestampLength, timestampKey);
                response.timestamp = Long.parseLong(responseObj.get(((String) timestampKey[0]).intern()).toString());

                int featureFlagIndex = -1 - ExpandableListView.getPackedPositionChild(0L);
                Object[] featureFlagKey = new Object[1];
                decodeString("", featureFlagIndex, featureFlagKey);
                FeatureFlag.setFeatureFlagInit(responseObj.getJSONObject(((String) featureFlagKey[0]).intern()), context);

                int customConfigLength = 6 - TextUtils.indexOf("", "", 0, 0);
                Object[] customConfigKey = new Object[1];
                decodeBlocks(new int[]{}, customConfigLength, customConfigKey);
                CustomConfig.setCustomConfigInit(responseObj.getJSONObject(((String) customConfigKey[0]).intern()));
                return response;
            }

            if (type == DeviceProfilingEventType.EVENT)
            {
                JSONObject responseObj = new JSONObject(data);
                response.code = DeviceProfilingResponseCodes.OK;

                float complexToFloat = TypedValue.complexToFloat(0);
                int timestampLength = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 9;
                Object[] timestampKey = new Object[1];
                decodeBlocks(new int[]{}, timestampLength, timestampKey);
                response.timestamp = Long.parseLong(responseObj.get(((String) timestampKey[0]).intern()).toString());
                return response;
            }
            return null;
        }
        catch (Exception e)
        {
            MotionEvent.axisFromString("");
            DeviceProfilingErrorCodes.READ_I.getErrorCode();
            return null;
        }
    }

    private EventResponse postEvent(String urlString, String body, DeviceProfilingEventType type)
    {
        try
        {
            URL url = new URL(urlString);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            int methodLength = ImageFormat.getBitsPerPixel(0) + 5;
            Object[] methodName = new Object[1];
            decodeBlocks(new int[]{1912947072, -1591419643}, methodLength, methodName);
            connection.setRequestMethod(((String) methodName[0]).intern());
            connection.setDoOutput(true);

            int firstKeyLength = ExpandableListView.getPackedPositionGroup(0L) + 12;
            Object[] firstKey = new Object[1];
            decodeBlocks(new int[]{}, firstKeyLength, firstKey);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int firstValueIndex = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1;
            Object[] firstValue = new Object[1];
            decodeString("", firstValueIndex, firstValue);
            connection.setRequestProperty(((String) firstKey[0]).intern(), ((String) firstValue[0]).intern());

            int secondKeyIndex = ViewConfiguration.getFadingEdgeLength() >> 16;
            Object[] secondKey = new Object[1];
            decodeString("", secondKeyIndex, secondKey);
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            int secondValueLength = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 15;
            Object[] secondValue = new Object[1];
            decodeBlocks(new int[]{}, secondValueLength, secondValue);
            connection.setRequestProperty(((String) secondKey[0]).intern(), ((String) secondValue[0]).intern());

            float minVolume = AudioTrack.getMinVolume();
            int thirdKeyLength = 8 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            Object[] thirdKey = new Object[1];
            decodeBlocks(new int[]{}, thirdKeyLength, thirdKey);
            int thirdValueLength = View.MeasureSpec.getSize(0) + 10;
            Object[] thirdValue = new Object[1];
            decodeBlocks(new int[]{}, thirdValueLength, thirdValue);
            connection.setRequestProperty(((String) thirdKey[0]).intern(), ((String) thirdValue[0]).intern());

            JSONObject encryptedBody = DeviceProfilingCrypto.encryptEvent(body, envType);

            int markerIndex = View.combineMeasuredStates(0, 0);
            Object[] markerKey = new Object[1];
            decodeString("", markerIndex, markerKey);
            Object marker = encryptedBody.get(((String) markerKey[0]).intern());
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int failedIndex = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1;
            Object[] failedValue = new Object[1];
            decodeString("", failedIndex, failedValue);
            if (!marker.equals(((String) failedValue[0]).intern()))
            {
                int hashIndex = ExpandableListView.getPackedPositionGroup(0L);
                Object[] hashKey = new Object[1];
                decodeString("", hashIndex, hashKey);
                String hash = encryptedBody.getString(((String) hashKey[0]).intern());
                int removedIndex = -1 - android.os.Process.getGidForName("");
                Object[] removedKey = new Object[1];
                decodeString("", removedIndex, removedKey);
                encryptedBody.remove(((String) removedKey[0]).intern());

                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(encryptedBody.toString().getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
                outputStream.close();
                int code = connection.getResponseCode();
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                EventResponse parsedResponse = parseResponse(inputStream, type, code, hash);
                inputStream.close();
                return parsedResponse;
            }
        }
        catch (Exception e) {
            // Exponential backoff with random jitter before retrying
            long retryTime = (long) Math.pow(2.0, ++retryCount) * retryDelayMs;
            SecureRandom sampleRandom = new SecureRandom();
            int randomTime = sampleRandom.nextInt(6);
            double approximationTime = randomTime * (retryTime * jitterFactor);
            long resultMessure = (long) Math.floor(approximationTime);
            long finalTime = retryTime - resultMessure;
            try {
                Thread.sleep(Math.abs(finalTime));
            } catch (InterruptedException | NullPointerException interruptedException) {
                TextUtils.indexOf("", '0');
                DeviceProfilingErrorCodes.SEND_EVENT.getErrorCode();
                Thread.currentThread().interrupt();
                return null;
            }
            if (retryCount <= maxRetries)
            {
                return sendEvent(type, body);
            }
            ViewConfiguration.getWindowTouchSlop();
            DeviceProfilingErrorCodes.RETRY_MAX.getErrorCode();
            return null;
        }
        return null;
    }

    private HSEEventResponse postHse(String url, String body) throws IOException
    {
        try
        {
            URL hseUrl = new URL(url);
            HttpsURLConnection connection = (HttpsURLConnection) hseUrl.openConnection();
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            int methodLength = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 3;
            Object[] methodName = new Object[1];
            decodeBlocks(new int[]{1912947072, -1591419643}, methodLength, methodName);
            connection.setRequestMethod(((String) methodName[0]).intern());
            connection.setDoOutput(true);

            float pointLength = PointF.length(0.0F, 0.0F);
            int firstKeyLength = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 12;
            Object[] firstKey = new Object[1];
            decodeBlocks(new int[]{}, firstKeyLength, firstKey);
            int firstValueIndex = -1 - TextUtils.indexOf("", '0', 0, 0);
            Object[] firstValue = new Object[1];
            decodeString("", firstValueIndex, firstValue);
            connection.setRequestProperty(((String) firstKey[0]).intern(), ((String) firstValue[0]).intern());

            int secondKeyIndex = Drawable.resolveOpacity(0, 0);
            Object[] secondKey = new Object[1];
            decodeString("", secondKeyIndex, secondKey);
            int secondValueLength = 16 - View.MeasureSpec.getSize(0);
            Object[] secondValue = new Object[1];
            decodeBlocks(new int[]{}, secondValueLength, secondValue);
            connection.setRequestProperty(((String) secondKey[0]).intern(), ((String) secondValue[0]).intern());

            int thirdKeyIndex = TextUtils.indexOf("", "", 0, 0);
            Object[] thirdKey = new Object[1];
            decodeString("", thirdKeyIndex, thirdKey);
            connection.setRequestProperty(((String) thirdKey[0]).intern(), EnumHandler.handleHSEKey(envType));

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(body.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            outputStream.close();
            int code = connection.getResponseCode();
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            HSEEventResponse parsedResponse = parseHseResponse(inputStream, code);
            inputStream.close();
            return parsedResponse;
        }
        catch (NullPointerException e)
        {
            return new HSEEventResponse();
        }
    }

    private static HSEEventResponse parseHseResponse(InputStream inputStream, int code)
    {
        HSEEventResponse response = new HSEEventResponse();
        if (code == 200)
        {
            try
            {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder buffer = new StringBuilder();
                while (true)
                {
                    String line = bufferedReader.readLine();
                    if (line == null)
                    {
                        JSONObject json = new JSONObject(buffer.toString());
                        int valueIndex = ViewConfiguration.getMinimumFlingVelocity() >> 16;
                        Object[] valueKey = new Object[1];
                        decodeString("", valueIndex, valueKey);
                        response.value = json.get(((String) valueKey[0]).intern()).toString();
                        response.code = HSEResponseCodes.OK;
                        break;
                    }
                    buffer.append(line);
                }
            }
            catch (Exception e)
            {
                response.value = "";
                response.code = HSEResponseCodes.ERROR;
                ViewConfiguration.getKeyRepeatTimeout();
                DeviceProfilingErrorCodes.HSE_READ.getErrorCode();
            }
        }
        return response;
    }

    private JSONObject buildHseBody() {
        String sessionId = havenSdk.HSE.getInstallId();
        JSONObject body = new JSONObject();
        try {
            int sessionIndex = TextUtils.lastIndexOf("", '0', 0) + 1;
            Object[] sessionKey = new Object[1];
            decodeString("", sessionIndex, sessionKey);
            body.put(((String) sessionKey[0]).intern(), sessionId);

            int secondKeyIndex = ViewConfiguration.getTouchSlop() >> 8;
            Object[] secondKey = new Object[1];
            decodeString("", secondKeyIndex, secondKey);
            int secondValueIndex = TextUtils.getOffsetBefore("", 0);
            Object[] secondValue = new Object[1];
            decodeString("", secondValueIndex, secondValue);
            body.put(((String) secondKey[0]).intern(), ((String) secondValue[0]).intern());
            return body;
        } catch (Exception e) {
            try {
                int errorIndex = android.os.Process.getGidForName("") + 1;
                Object[] errorKey = new Object[1];
                decodeString("", errorIndex, errorKey);
                body.put(((String) errorKey[0]).intern(), e.getMessage());
            } catch (JSONException ignored) {
            }
            return null;
        }
    }

    private String buildInitBody(String session, long startTime)
    {
        try
        {
            DeviceInfoHub manager = new DeviceInfoHub(context);
            JSONObject initBody = new JSONObject();

            int firstKeyLength = 7 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
            Object[] firstKey = new Object[1];
            decodeBlocks(new int[]{}, firstKeyLength, firstKey);
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            int firstValueIndex = packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1;
            Object[] firstValue = new Object[1];
            decodeString("", firstValueIndex, firstValue);
            initBody.put(((String) firstKey[0]).intern(), ((String) firstValue[0]).intern());

            int secondKeyIndex = TextUtils.getCapsMode("", 0, 0);
            Object[] secondKey = new Object[1];
            decodeString("", secondKeyIndex, secondKey);
            int secondValueLength = View.getDefaultSize(0, 0) + 36;
            Object[] secondValue = new Object[1];
            decodeBlocks(new int[]{}, secondValueLength, secondValue);
            initBody.put(((String) secondKey[0]).intern(), ((String) secondValue[0]).intern());

            int packageKeyIndex = ViewConfiguration.getDoubleTapTimeout() >> 16;
            Object[] packageKey = new Object[1];
            decodeString("", packageKeyIndex, packageKey);
            initBody.put(((String) packageKey[0]).intern(), context.getApplicationInfo().packageName);

            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            int timeKeyLength = 10 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
            Object[] timeKey = new Object[1];
            decodeBlocks(new int[]{}, timeKeyLength, timeKey);
            initBody.put(((String) timeKey[0]).intern(), Long.toString(System.currentTimeMillis() / 1000L));

            float pointLength = PointF.length(0.0F, 0.0F);
            int sessionKeyLength = 8 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
            Object[] sessionKey = new Object[1];
            decodeBlocks(new int[]{}, sessionKeyLength, sessionKey);
            initBody.put(((String) sessionKey[0]).intern(), session);

            JSONObject deviceUpdate = new JSONObject();
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            int deviceKeyIndex = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1;
            Object[] deviceKey = new Object[1];
            decodeString("", deviceKeyIndex, deviceKey);
            deviceUpdate.put(((String) deviceKey[0]).intern(), manager.getCarrierName());

            int durationKeyLength = (ViewConfiguration.getTouchSlop() >> 8) + 19;
            Object[] durationKey = new Object[1];
            decodeBlocks(new int[]{}, durationKeyLength, durationKey);
            deviceUpdate.put(((String) durationKey[0]).intern(), System.currentTimeMillis() - startTime);

            int updateKeyLength = 9 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            Object[] updateKey = new Object[1];
            decodeBlocks(new int[]{}, updateKeyLength, updateKey);
            initBody.put(((String) updateKey[0]).intern(), deviceUpdate);

            return initBody.toString();
        }
        catch (Exception e)
        {
            KeyEvent.getMaxKeyCode();
            DeviceProfilingErrorCodes.PREPARE_I.getErrorCode();
            return null;
        }
    }

    private String buildCollectBody(ArrayList<JSONObject> handleCollectors, String session, long collectionStart)
    {
        try
        {
            DeviceInfoHub manager = new DeviceInfoHub(context);
            JSONObject collectBody = new JSONObject();

            int sessionIdIndex = TextUtils.getOffsetAfter("", 0);
            Object[] sessionIdKey = new Object[1];
            decodeString("", sessionIdIndex, sessionIdKey);
            collectBody.put(((String) sessionIdKey[0]).intern(), sessionId);

            int sessionKeyLength = (byte) KeyEvent.getModifierMetaStateMask() + 10;
            Object[] sessionKey = new Object[1];
            decodeBlocks(new int[]{}, sessionKeyLength, sessionKey);
            collectBody.put(((String) sessionKey[0]).intern(), session);

            JSONArray collectorsArray = new JSONArray();
            Iterator<JSONObject> collectorsIterator = handleCollectors.iterator();
            while (collectorsIterator.hasNext())
            {
                collectorsArray.put(collectorsIterator.next());
            }

            int collectorsKeyLength = MotionEvent.axisFromString("") + 7;
            Object[] collectorsKey = new Object[1];
            decodeBlocks(new int[]{-1730983779, -1124336908, 173183626, 589882056}, collectorsKeyLength, collectorsKey);
            collectBody.put(((String) collectorsKey[0]).intern(), collectorsArray);

            long cref = System.currentTimeMillis() / 1000L;
            int timeKeyLength = 9 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
            Object[] timeKey = new Object[1];
            decodeBlocks(new int[]{}, timeKeyLength, timeKey);
            collectBody.put(((String) timeKey[0]).intern(), Long.toString(cref - timeOffset));

            JSONObject deviceUpdate = new JSONObject();
            int deviceKeyIndex = TextUtils.indexOf("", "");
            Object[] deviceKey = new Object[1];
            decodeString("", deviceKeyIndex, deviceKey);
            deviceUpdate.put(((String) deviceKey[0]).intern(), manager.getCarrierName());

            int durationKeyLength = (ViewConfiguration.getTapTimeout() >> 16) + 19;
            Object[] durationKey = new Object[1];
            decodeBlocks(new int[]{}, durationKeyLength, durationKey);
            deviceUpdate.put(((String) durationKey[0]).intern(), System.currentTimeMillis() - collectionStart);

            int extraKeyLength = 7 - TextUtils.indexOf("", "", 0, 0);
            Object[] extraKey = new Object[1];
            decodeBlocks(new int[]{}, extraKeyLength, extraKey);
            int extraValueIndex = TextUtils.indexOf("", '0', 0, 0) + 1;
            Object[] extraValue = new Object[1];
            decodeString("", extraValueIndex, extraValue);
            collectBody.put(((String) extraKey[0]).intern(), ((String) extraValue[0]).intern());

            int updateKeyLength = 9 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
            Object[] updateKey = new Object[1];
            decodeBlocks(new int[]{}, updateKeyLength, updateKey);
            collectBody.put(((String) updateKey[0]).intern(), deviceUpdate);

            return collectBody.toString();
        }
        catch (Exception e)
        {
            ViewConfiguration.getMinimumFlingVelocity();
            DeviceProfilingErrorCodes.PREPARE_E.getErrorCode();
            return null;
        }
    }

    private String readStoredSession()
    {
        HavenHSE hse = havenSdk.HSE;
        int keyIndex = View.getDefaultSize(0, 0);
        Object[] decoded = new Object[1];
        decodeString("", keyIndex, decoded);
        String string = hse.getValue(((String) decoded[0]).intern());
        if (string.equals(""))
        {
            string = havenSdk.HSE.getLastValue();
            if (string != null && !string.equals(""))
            {
                return string;
            }
            return null;
        }
        return string;
    }

    static void initCipherKeys() {
        cipherKeys = new int[]{};
        charCipherSeed = 1625092840815895152L;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface CollectDataCallback {
        void onError(Exception error);

        void onSuccess(EventResponse response);
    }
}
