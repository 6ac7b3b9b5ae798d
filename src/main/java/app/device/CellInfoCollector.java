/*
 * Collects the cells the device's radio reports and turns them into JSON. getAllCellInfos asks the
 * TelephonyManager for its cell list and maps each CellInfo subtype to a matching record, picking
 * a constructor by the running SDK level. toJson wraps those records in a JSONArray under one key,
 * next to a fixed key/value pair. The service name and every JSON key come from decodeString,
 * which builds each string from the static charTable in fixed stages, with helper methods found by
 * reflection and cached in ReflectionCache.methodCache. The static counters are shared by every
 * instance and call, are updated as (other + constant) % 128, and their parity picks branches in
 * several places.
 */
package app.device;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.RequiresPermission;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

/**
 * A class to collect all the cellular signal information that can be seen from the device.
 */
public final class CellInfoCollector {

    /**
     * Byte table read by decodeBytes as a running list of differences; initTables assigns it, so
     * it must run before any decodeBytes call.
     */
    private static byte[] dataTable;
    /**
     * Assigned together with dataTable in initTables.
     */
    private static int keyValue;
    /**
     * counterA and counterB are set from each other in decodeString, so each stays in 0..127; the
     * parity of the derived step values picks the mask comparison and where the shift starts.
     */
    private static int counterA;
    private static int counterB;
    /**
     * stateA and stateB are set from each other in toJson and getAllCellInfos, always kept in
     * 0..127; the parity of derived values picks the GSM minimum SDK and whether toJson stops
     * early.
     */
    private static int stateA;
    private static int stateB;
    /**
     * Source characters for decodeString; each one goes through a reflective mapping before params
     * slices the result.
     */
    private static char[] charTable;

    /**
     * The context instance to pass to the get system service method in order to access the
     * telephony manager instance.
     */
    private Context context;

    static {
        // initTables runs first so dataTable holds its value before the counters take their start
        // values (0 and 1) and before any decode.
        initTables();
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        // Replaced with an empty array after initTables, so decodeString's mapping stage works on
        // whatever this holds when it is called.
        charTable = new char[]{};
    }

    /**
     * A constructor function to set the context instance.
     *
     * @param context -> the context instance to pass to the get system service method.
     */
    public CellInfoCollector(Context context) {
        // Stored as given; getAllCellInfos calls getSystemService on it, so a null context fails
        // on the first toJson call.
        this.context = context;
    }

    /**
     * A function to convert the visible cells into a json object.
     *
     * @return -> the json object holding the cell records.
     */
    @RequiresPermission(allOf = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    })
    public JSONObject toJson() {
        // Every failure inside, checked JSON errors included, leaves as a RuntimeException that
        // wraps the original.
        try {
            // Getting all the cell infos.
            List<CellRecord> cellRecords = CellInfoCollector.getAllCellInfos(this.context);

            // Filled in two steps: a fixed key/value pair first, then the array of records.
            JSONObject cellInfoJsonObject = new JSONObject();
            Object[] nameKey = new Object[1];
            // decodeString writes its result into element 0 of the out array; the key is decoded
            // with reverse set to true, the value with it set to false.
            decodeString(new int[]{}, true, "", nameKey);
            Object[] nameValue = new Object[1];
            decodeString(new int[]{}, false, "", nameValue);
            cellInfoJsonObject.put(((String) nameKey[0]).intern(), ((String) nameValue[0]).intern());

            // Parsing all the cell info instances into a json array.
            JSONArray cellRecordJsonArray = new JSONArray();
            // Worked value: with stateA at 0, counter is 71 and stateB becomes 71.
            int counter = stateA + 71;
            stateB = counter % 128;
            for (CellRecord cellRecord : cellRecords) {
                // stateB does not change inside this loop, so recordCounter and its parity are the
                // same for every record in one call; with stateB 71 it is 146, which is even, and
                // stateA becomes 18.
                int recordCounter = stateB + 75;
                stateA = recordCounter % 128;
                // Each record turns itself into JSON; the array keeps the order returned by
                // getAllCellInfos.
                cellRecordJsonArray.put(cellRecord.toJson());
                if (recordCounter % 2 != 0) {
                    // An odd counter aborts the conversion after the current record.
                    throw null;
                }
            }

            Object[] listKey = new Object[1];
            // Key under which the record array is stored.
            decodeString(new int[]{}, false, "", listKey);
            cellInfoJsonObject.put(((String) listKey[0]).intern(), cellRecordJsonArray);
            return cellInfoJsonObject;
        } catch (Exception e) {
            // The caught exception becomes the cause, so callers can still reach the original
            // error.
            throw new RuntimeException(e);
        }
    }

    /**
     * A function to extract all the cell signal information visible to the device.
     *
     * @return -> one cell record for each cell info reported by the telephony manager.
     */
    @RequiresPermission(allOf = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    })
    private static List<CellRecord> getAllCellInfos(Context context) {
        // Access the telephony manager in order to read the cells around the device.
        Object[] serviceName = new Object[1];
        // The decoded name is passed to getSystemService and the result is cast to
        // TelephonyManager; a service of any other type makes the cast throw ClassCastException.
        decodeString(new int[]{}, false, "", serviceName);
        TelephonyManager telephonyManager = (TelephonyManager)
            context.getSystemService(((String) serviceName[0]).intern());

        // Needs the location permissions declared on this method; the platform may return null
        // here.
        List<CellInfo> nearbyCells = telephonyManager.getAllCellInfo();
        List<CellRecord> cellRecords = new ArrayList<>();
        // No list of cells (radio off, no SIM): no records.
        if (nearbyCells == null) {
            // Returns an empty list, not null, so toJson can loop over the result with no null
            // check.
            return cellRecords;
        }

        // Parsing all the info in order to create a cell record for each item in the result.
        for (CellInfo cellInfo : nearbyCells) {
            // Stays null when no branch below matches the cell's runtime type.
            CellRecord cellRecord = null;

            if (cellInfo instanceof CellInfoGsm) {
                // Worked value: with stateB at 71, counter is 158 and stateA becomes 30.
                int counter = stateB + 87;
                stateA = counter % 128;
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();

                // An odd counter compares against API level 46 instead of P.
                int minimumSdk = counter % 2 != 0 ? 46 : Build.VERSION_CODES.P;
                // From P on, the record takes the string MCC and MNC and the operator code. From N
                // it takes the int MCC and MNC plus ARFCN and BSIC. Below N only CID, LAC, MCC and
                // MNC are read, because getArfcn and getBsic exist only from N.
                if (Build.VERSION.SDK_INT >= minimumSdk) {
                    cellRecord = new GsmCellRecord(
                        CellRecord.Options.GSM, cellInfo.isRegistered(), cellIdentityGsm.getArfcn(),
                        cellIdentityGsm.getBsic(), cellIdentityGsm.getCid(),
                        cellIdentityGsm.getLac(),
                        cellIdentityGsm.getMccString(), cellIdentityGsm.getMncString(),
                        cellIdentityGsm.getMobileNetworkOperator()
                    );

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cellRecord = new GsmCellRecord(
                        CellRecord.Options.GSM, cellInfoGsm.isRegistered(), cellIdentityGsm.getArfcn(),
                        cellIdentityGsm.getBsic(), cellIdentityGsm.getCid(),
                        cellIdentityGsm.getLac(),
                        cellIdentityGsm.getMcc(), cellIdentityGsm.getMnc()
                    );
                } else {
                    cellRecord = new GsmCellRecord(
                        CellRecord.Options.GSM, cellInfoGsm.isRegistered(),
                        cellIdentityGsm.getCid(),
                        cellIdentityGsm.getLac(), cellIdentityGsm.getMcc(),
                        cellIdentityGsm.getMnc()
                    );
                }
                // Sets stateB from the stateA value this branch just wrote.
                int endCounter = stateA + 101;
                stateB = endCounter % 128;

            } else if (cellInfo instanceof CellInfoWcdma) {
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();

                // WCDMA follows the same three levels as GSM; only the N-and-up constructors take
                // the UARFCN, which the platform added in N.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cellRecord = new WcdmaCellRecord(
                        CellRecord.Options.WCDMA, cellInfoWcdma.isRegistered(),
                        cellIdentityWcdma.getCid(),
                        cellIdentityWcdma.getLac(),
                        cellIdentityWcdma.getMccString(), cellIdentityWcdma.getMncString(),
                        cellIdentityWcdma.getMobileNetworkOperator(),
                        cellIdentityWcdma.getPsc(), cellIdentityWcdma.getUarfcn()
                    );

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cellRecord = new WcdmaCellRecord(
                        CellRecord.Options.WCDMA, cellInfoWcdma.isRegistered(),
                        cellIdentityWcdma.getCid(),
                        cellIdentityWcdma.getLac(), cellIdentityWcdma.getMcc(),
                        cellIdentityWcdma.getMnc(),
                        cellIdentityWcdma.getPsc(), cellIdentityWcdma.getUarfcn()
                    );
                } else {
                    cellRecord = new WcdmaCellRecord(
                        CellRecord.Options.WCDMA, cellInfoWcdma.isRegistered(),
                        cellIdentityWcdma.getCid(),
                        cellIdentityWcdma.getLac(), cellIdentityWcdma.getMcc(),
                        cellIdentityWcdma.getMnc(),
                        cellIdentityWcdma.getPsc()
                    );
                }

            } else if (cellInfo instanceof CellInfoLte) {
                // Updates stateA the way the GSM branch does, but nothing here reads the result.
                int counter = stateB + 47;
                stateA = counter % 128;
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();

                // R adds the band list. P adds bandwidth, EARFCN, the string MCC and MNC and the
                // operator code. Older levels keep only CI, int MCC and MNC, PCI and TAC.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    cellRecord = new LteCellRecord(
                        CellRecord.Options.LTE, cellInfoLte.isRegistered(),
                        cellIdentityLte.getBands(),
                        cellIdentityLte.getBandwidth(), cellIdentityLte.getCi(),
                        cellIdentityLte.getEarfcn(),
                        cellIdentityLte.getMccString(), cellIdentityLte.getMncString(),
                        cellIdentityLte.getMobileNetworkOperator(),
                        cellIdentityLte.getPci(), cellIdentityLte.getTac()
                    );

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cellRecord = new LteCellRecord(
                        CellRecord.Options.LTE, cellInfoLte.isRegistered(),
                        cellIdentityLte.getBandwidth(),
                        cellIdentityLte.getCi(), cellIdentityLte.getEarfcn(),
                        cellIdentityLte.getMccString(), cellIdentityLte.getMncString(),
                        cellIdentityLte.getMobileNetworkOperator(),
                        cellIdentityLte.getPci(), cellIdentityLte.getTac()
                    );
                } else {
                    cellRecord = new LteCellRecord(
                        CellRecord.Options.LTE, cellInfoLte.isRegistered(),
                        cellIdentityLte.getCi(),
                        cellIdentityLte.getMcc(), cellIdentityLte.getMnc(),
                        cellIdentityLte.getPci(), cellIdentityLte.getTac()
                    );
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
                // The SDK check comes before instanceof, so CellInfoNr, which exists only from Q,
                // is never touched on older devices.
                CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                // getCellIdentity on CellInfoNr returns the base CellIdentity type, hence the
                // explicit cast.
                CellIdentityNr cellIdentityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();

                // getBands exists only from R; the Q constructor leaves the band list out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    cellRecord = new NrCellRecord(
                        CellRecord.Options.NR, cellInfoNr.isRegistered(),
                        cellIdentityNr.getBands(),
                        cellIdentityNr.getMccString(), cellIdentityNr.getMncString(),
                        cellIdentityNr.getNci(), cellIdentityNr.getNrarfcn(),
                        cellIdentityNr.getPci(), cellIdentityNr.getTac()
                    );
                } else {
                    cellRecord = new NrCellRecord(
                        CellRecord.Options.NR, cellInfoNr.isRegistered(),
                        cellIdentityNr.getMccString(), cellIdentityNr.getMncString(),
                        cellIdentityNr.getNci(), cellIdentityNr.getNrarfcn(),
                        cellIdentityNr.getPci(), cellIdentityNr.getTac()
                    );
                }

            } else if (cellInfo instanceof CellInfoCdma) {
                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();

                // CDMA cells are built as a StatsReport holding base station ID, latitude,
                // longitude, network ID and system ID, with no SDK branching.
                cellRecord = new StatsReport(
                    CellRecord.Options.CDMA, cellInfoCdma.isRegistered(),
                    cellIdentityCdma.getBasestationId(),
                    cellIdentityCdma.getLatitude(), cellIdentityCdma.getLongitude(),
                    cellIdentityCdma.getNetworkId(), cellIdentityCdma.getSystemId()
                );

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoTdscdma) {
                CellInfoTdscdma cellInfoTdscdma = (CellInfoTdscdma) cellInfo;
                CellIdentityTdscdma cellIdentityTdscdma = cellInfoTdscdma.getCellIdentity();

                // Reached only from Q on, the level at which the platform added CellInfoTdscdma.
                cellRecord = new TdscdmaCellRecord(
                    CellRecord.Options.TDSCDMA, cellInfoTdscdma.isRegistered(),
                    cellIdentityTdscdma.getCid(),
                    cellIdentityTdscdma.getCpid(), cellIdentityTdscdma.getLac(),
                    cellIdentityTdscdma.getMccString(), cellIdentityTdscdma.getMncString(),
                    cellIdentityTdscdma.getMobileNetworkOperator(),
                    cellIdentityTdscdma.getUarfcn()
                );
            }

            // Unknown cell types are added as null.
            cellRecords.add(cellRecord);
        }

        // Holds one entry per reported cell, in the platform's order, with null entries where no
        // type matched.
        return cellRecords;
    }

    /**
     * Builds a string from charTable and writes it into out[0]. params must hold at least four
     * values: offset, length, shift and rotation. The stages run in this order: map the table,
     * slice it, apply the mask, rotate, reverse, shift. Any failure is thrown on through rethrow
     * without a checked declaration, unwrapped to its cause when it has one.
     */
    private static void decodeString(int[] params, boolean reverse, String mask, Object[] out) {
        try {
            int counter = counterA + 91;
            counterB = counter % 128;
            // A null mask skips the mask stage; otherwise mask must supply at least length bytes.
            byte[] maskBytes = mask != null ? mask.getBytes("") : null;
            // Holds the loop position for the mask stage, where a reflective call advances it; the
            // reverse and shift loops also write it.
            CipherState indexHolder = new CipherState();
            // Slice start and length within the mapped table.
            int offset = params[0];
            int length = params[1];
            // shift is the amount taken off each character; rotation is the left rotation applied
            // after masking.
            int shift = params[2];
            int rotation = params[3];
            char[] chars = charTable;
            Throwable failure;
            // Every failure leaves this block with break and lands on the unwrapping code after
            // it; a successful pass returns from inside.
            decode: {
                // Each table character is passed to a static one-int method found by reflection,
                // and its char result goes into a new array.
                if (chars != null) {
                    int tableLength = chars.length;
                    char[] mapped = new char[tableLength];
                    int tableCounter = counterB + 99;
                    counterA = tableCounter % 128;
                    for (int index = 0; index < tableLength; index++) {
                        int charCounter = counterA + 3;
                        counterB = charCounter % 128;
                        char value = chars[index];
                        char mappedValue;
                        try {
                            Object[] args = {(int) value};
                            Map cache = ReflectionCache.methodCache;
                            // The method is stored under this key in the shared cache, so only the
                            // first call ever looks it up.
                            Object method = cache.get(1936535760);
                            if (method == null) {
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                // On a cache miss the owning class is resolved by lookupClass from
                                // three computed arguments, and its single-int method is fetched.
                                method = ((Class) ReflectionCache.lookupClass((threadTime < -1L ? -1
                                        : threadTime == -1L ? 0 : 1) + 22,
                                        (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 32482),
                                        353 - (ViewConfiguration.getDoubleTapTimeout() >> 16)))
                                        .getMethod("", int.class);
                                cache.put(1936535760, method);
                            }
                            // Static call with a null receiver; the boxed result is unboxed to
                            // char.
                            mappedValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        mapped[index] = mappedValue;
                    }
                    // Only this call's local copy is replaced; charTable keeps its contents.
                    chars = mapped;
                }

                char[] result = new char[length];
                // Throws if offset plus length runs past the mapped table.
                System.arraycopy(chars, offset, result, 0, length);

                // Each output character is computed from the current character and the previous
                // output character, so a change at one position carries into every later one.
                if (maskBytes != null) {
                    char[] masked = new char[length];
                    indexHolder.index = 0;
                    int maskCounter = counterA + 43;
                    counterB = maskCounter % 128;
                    // The first character is paired with '\0'.
                    char previous = '\0';
                    while (true) {
                        int index = indexHolder.index;
                        // The loop ends only when the holder's index reaches length, so it relies
                        // on the reflective call at the bottom moving that index forward.
                        if (index >= length) {
                            result = masked;
                            break;
                        }
                        int stepCounter = counterB + 37;
                        counterA = stepCounter % 128;
                        // counterB does not change in this loop, so the parity, and with it which
                        // mask byte value counts as flagged, is fixed for the whole pass. Example:
                        // counterB 0 gives 37, which is odd, so bytes equal to 0 are flagged.
                        boolean flagged = stepCounter % 2 != 0 ? maskBytes[index] == 0 : maskBytes[index] == 1;
                        if (flagged) {
                            char current = result[index];
                            char maskedValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                // Current character first, previous output second, to match the
                                // two-int signature.
                                args[0] = (int) current;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(1931086013);
                                if (method == null) {
                                    int classKey = TextUtils.lastIndexOf("", '0') + 23;
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class owner = (Class) ReflectionCache.lookupClass(classKey,
                                            (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                            + 56485), (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1125);
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = owner.getMethod("", parameterTypes);
                                    cache.put(1931086013, method);
                                }
                                maskedValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            masked[index] = maskedValue;
                        } else {
                            // Unflagged positions use a second two-int method whose name is
                            // produced by decodeBytes and not written inline.
                            char current = result[index];
                            char maskedValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(1281173194);
                                if (method == null) {
                                    int classKey = 33 - (ViewConfiguration.getScrollBarSize() >> 8);
                                    char classSalt = (char) TextUtils.indexOf("", "", 0);
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    Class owner = (Class) ReflectionCache.lookupClass(classKey, classSalt,
                                            1787 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
                                    byte start = (byte) -1;
                                    byte base = (byte) (start + 1);
                                    Object[] nameOut = new Object[1];
                                    // With a length factor of 0, decodeBytes makes a one-byte
                                    // string and returns before reading dataTable.
                                    decodeBytes(start, base, (byte) base, nameOut);
                                    String methodName = (String) nameOut[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = owner.getMethod(methodName, parameterTypes);
                                    cache.put(1281173194, method);
                                }
                                maskedValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            masked[index] = maskedValue;
                        }
                        // The character just written becomes the pairing input for the next
                        // position.
                        previous = masked[indexHolder.index];
                        try {
                            Object[] args = new Object[2];
                            args[1] = indexHolder;
                            args[0] = indexHolder;
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(515897184);
                            if (method == null) {
                                method = ((Class) ReflectionCache.lookupClass(MotionEvent.axisFromString("") + 24,
                                        (char) (60695 - View.MeasureSpec.getSize(0)),
                                        (ViewConfiguration.getPressedStateDuration() >> 16) + 1218))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(515897184, method);
                            }
                            // Advances the index held by the holder.
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                    }
                }

                // Left rotation: with length 5 and rotation 2, "abcde" has "ab" moved to the end,
                // giving "cdeab". rotation above length makes split negative, and the copies
                // throw.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(result, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, result, split, rotation);
                    System.arraycopy(copy, rotation, result, 0, split);
                }

                // Reverses the whole result, so "abc" becomes "cba".
                if (reverse) {
                    int reverseCounter = counterA + 117;
                    counterB = reverseCounter % 128;
                    char[] reversed = new char[length];
                    for (int index = 0; ; index++) {
                        indexHolder.index = index;
                        if (index >= length) {
                            result = reversed;
                            break;
                        }
                        reversed[index] = result[length - index - 1];
                    }
                }

                if (shift > 0) {
                    int shiftCounter = counterB + 13;
                    counterA = shiftCounter % 128;
                    // An odd counter leaves the first character unshifted.
                    int index = shiftCounter % 2 != 0 ? 1 : 0;
                    for (; ; index++) {
                        indexHolder.index = index;
                        if (index >= length) {
                            break;
                        }
                        // Subtracts params[2], the shift value, so a shift of 3 turns 'd' into
                        // 'a'; compound assignment narrows back to char, so going below zero wraps
                        // around in 16 bits.
                        result[index] -= params[2];
                    }
                }

                // A String is built from the final char array; this is the only place out[0] is
                // written.
                out[0] = new String(result);
                return;
            }
            // A failed reflective call arrives as an InvocationTargetException, and getCause gives
            // the exception the target method threw.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow never returns; the throw keyword here only satisfies the compiler.
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a string of 1 - 2 * lengthFactor bytes, so a factor of 0 gives one byte and -1 gives
     * three. The first byte is 122 - 2 * base, and each later byte subtracts the next table entry,
     * starting at start + 5. Each byte becomes a char through the String constructor that takes a
     * high byte, here 0.
     */
    private static void decodeBytes(short start, short base, int lengthFactor, Object[] out) {
        byte[] table = dataTable;
        int length = 1 - lengthFactor * 2;
        int position = start + 4;
        int value = 122 - base * 2;
        byte[] bytes = new byte[length];
        int index = -1;
        int last = length - 1;
        if (table == null) {
            // Lowers the start value by last when there is no table.
            value += -last;
            index = -1;
        }
        while (true) {
            index++;
            bytes[index] = (byte) value;
            position++;
            // Returns once the byte at index last has been written, before the table is read
            // again.
            if (index == last) {
                out[0] = new String(bytes, 0);
                return;
            }
            value += -table[position];
        }
    }

    /**
     * Called from the static initializer; calling it again replaces dataTable and keyValue for
     * every later decodeBytes call.
     */
    static void initTables() {
        dataTable = new byte[]{};
        keyValue = 70;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any throwable, checked or not, propagates as it
        // is; the declared return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
