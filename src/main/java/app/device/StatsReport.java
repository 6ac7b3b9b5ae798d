/*
 * StatsReport serializes one set of session statistics (source value, start and end times, event
 * and error counts, duration and failover flag) into a fresh JSONObject. Each key is produced at
 * runtime by decrypt, which copies its key and table text, seeds them with a mask and shift, then
 * walks the data text one character at a time. Each step calls helper methods that it looks up by
 * reflection, names with decodeName, and memoizes in the shared ReflectionCache.methodCache.
 * Static counters such as stateA, stateB, tokenIndex and tokenCount are advanced modulo 128 as
 * these methods run.
 */
package app.device;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

/**
 * Report type whose own state is the five int counters below; options and the failover flag go to
 * CellRecord.
 */
public final class StatsReport extends CellRecord {

  private int startTime = 0;
  private int endTime = 0;
  private int eventCount = 0;
  private int errorCount = 0;
  private int durationMs = 0;

  /**
   * Stores the counters as given, with no range checks, after the superclass constructor has taken
   * opts and failover.
   */
  public StatsReport(Options opts, boolean failover, int startTime, int endTime, int eventCount, int errors, int durationMs) {
    super(opts, failover);
    this.startTime = startTime;
    this.endTime = endTime;
    this.eventCount = eventCount;
    this.errorCount = errors;
    this.durationMs = durationMs;
  }

  @Override
  public final JSONObject toJson() {
    // A new object is built on every call, so callers never share or mutate a cached result.
    JSONObject json = new JSONObject();
    try {
      // Every key is decrypted at runtime before it is put.
      long elapsedRealtime = SystemClock.elapsedRealtime();
      // Each key block follows the same pattern: a char mask and an int shift are computed from
      // platform calls and constants, then passed to decrypt, which writes the key into a
      // one-element array.
      char sourceMask = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 56864);
      int sourceShift = ViewConfiguration.getMinimumFlingVelocity() >> 16;
      Object[] sourceKey = new Object[1];
      decrypt("", sourceMask, "", sourceShift, "\0\0\0\0", sourceKey);
      // The decoded key is interned so that repeated serializations reuse one String instance per
      // key.
      json.put(((String) sourceKey[0]).intern(), getSource().getValue());

      char startMask = (char) (ExpandableListView.getPackedPositionGroup(0L) + 38492);
      int startShift = 199666857 - TextUtils.getTrimmedLength("");
      Object[] startKey = new Object[1];
      decrypt("", startMask, "", startShift, "\0\0\0\0", startKey);
      json.put(((String) startKey[0]).intern(), startTime);

      char endMask = (char) Gravity.getAbsoluteGravity(0, 0);
      int endShift = ViewConfiguration.getJumpTapTimeout() >> 16;
      Object[] endKey = new Object[1];
      decrypt("", endMask, "", endShift, "\0\0\0\0", endKey);
      json.put(((String) endKey[0]).intern(), endTime);

      char eventMask = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
      float pointLength = PointF.length(0.0F, 0.0F);
      int eventShift = -637670632 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
      Object[] eventKey = new Object[1];
      decrypt("", eventMask, "", eventShift, "\0\0\0\0", eventKey);
      json.put(((String) eventKey[0]).intern(), eventCount);

      char errorMask = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
      double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
      int errorShift = 1011327786 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
      Object[] errorKey = new Object[1];
      decrypt("", errorMask, "", errorShift, "\0\0\0\0", errorKey);
      json.put(((String) errorKey[0]).intern(), errorCount);

      char durationMask = (char) (android.os.Process.myPid() >> 22);
      int durationShift = android.os.Process.getThreadPriority(0) + 20 >> 6;
      Object[] durationKey = new Object[1];
      decrypt("", durationMask, "", durationShift, "\0\0\0\0", durationKey);
      json.put(((String) durationKey[0]).intern(), durationMs);

      char failoverMask = (char) (TextUtils.lastIndexOf("", '0') + 1);
      int failoverShift = 2006510486 - (ViewConfiguration.getEdgeSlop() >> 16);
      Object[] failoverKey = new Object[1];
      decrypt("", failoverMask, "", failoverShift, "\0\0\0\0", failoverKey);
      // The failover value comes from the superclass accessor rather than a field in this class.
      json.put(((String) failoverKey[0]).intern(), isFailover());
    } catch (JSONException e) {
      // JSONException is wrapped in an unchecked exception so toJson needs no throws clause.
      throw new RuntimeException(e);
    }
    int next = tokenIndex + 119;
    // Keeps tokenCount in 0..127 for a non-negative sum, for example 119 % 128 = 119 when
    // tokenIndex is 0.
    tokenCount = next % 128;
    int parity = next % 2;
    return json;
  }

    /**
     * The result is returned through out[0] instead of a return value. Any failure leaves out[0]
     * unset and is rethrown through sneakyThrow.
     */
    private static void decrypt(String dataText, char keyMask, String keyText, int tableShift, String tableText, Object[] out) {
        try {
            int counter = stateA + 1;
            stateB = counter % 128;
            // The transform runs only when stateA + 1 is odd, and the parity flag is derived from
            // that sum.
            if ((counter % 2 == 0 ? 0 : 1) == 1) {

                // Convert the table text.
                char[] tableChars;
                if ((tableText != null ? 56 : 37) == 56) {
                    // Each text argument is turned into a char array so that it can be indexed and
                    // copied below.
                    tableChars = tableText.toCharArray();
                } else {
                    tableChars = (char[]) (Object) tableText;
                }

                // Convert the key text.
                char[] xorKey;
                if (keyText != null) {
                    xorKey = keyText.toCharArray();
                    int next = stateB + 39;
                    stateA = next % 128;
                    int parity = next % 2;
                } else {
                    xorKey = (char[]) (Object) keyText;
                }

                // Convert the data text.
                char[] dataField;
                if (dataText != null) {
                    dataField = dataText.toCharArray();
                } else {
                    dataField = (char[]) (Object) dataText;
                }

                // Initialize working state.
                CipherState state = new CipherState();
                int keyLength = xorKey.length;
                char[] keyBuf = new char[keyLength];
                int tableLength = tableChars.length;
                char[] tableBuf = new char[tableLength];
                // Working copies keep the arrays made from the argument strings unchanged while
                // the loop rewrites keyBuf and tableBuf.
                System.arraycopy(xorKey, 0, keyBuf, 0, keyLength);
                System.arraycopy(tableChars, 0, tableBuf, 0, tableLength);
                // The per-call mask perturbs the first key char and the shift offsets the third
                // table char, so the table must hold at least three chars. The callers' four-char
                // table meets this.
                keyBuf[0] = (char) (keyBuf[0] ^ keyMask);
                tableBuf[2] = (char) (tableBuf[2] + tableShift);
                int dataLen = dataField.length;
                char[] result = new char[dataLen];

                // Decrypt data using a loop.
                state.errorCount = 0;
                // state.errorCount serves as the output position, so the loop runs exactly dataLen
                // times, and empty data yields an empty string.
                while (state.errorCount < dataLen) {
                    Map cache;
                    int keyIndex;
                    int tableIndex;
                    try {
                        cache = ReflectionCache.methodCache;
                        // The lookup happens only on a cache miss. After that the Method stored
                        // under this integer key in the shared map is reused across calls and
                        // across any class using ReflectionCache.
                        Object modA = cache.get(932091166);
                        if (modA == null) {
                            Class cls = (Class) ReflectionCache.loadClass(11 - TextUtils.indexOf("", ""), (char) Color.alpha(0), 1851 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                            byte w = (byte) 0;
                            byte x = (byte) w;
                            Object[] argA = new Object[1];
                            decodeName(w, x, (byte) x, argA);
                            modA = cls.getMethod((String) argA[0], new Class[]{Object.class});
                            cache.put(932091166, modA);
                        }

                        CipherState args = (CipherState) state;
                        // The first helper reads the shared CipherState and returns the table
                        // index used for this step.
                        tableIndex = ((Integer) ((Method) modA).invoke(null, new Object[]{args})).intValue();
                        Object modB = cache.get(1813134826);
                        if (modB == null) {
                            Class cls = (Class) ReflectionCache.loadClass(11 - (ViewConfiguration.getDoubleTapTimeout() >> 16), (char) (17018 - TextUtils.lastIndexOf("", '0', 0)), 1775 - Color.argb(0, 0, 0, 0));
                            byte w = (byte) 1;
                            byte x = (byte) (w - 1);
                            Object[] argB = new Object[1];
                            decodeName(w, x, (byte) x, argB);
                            modB = cls.getMethod((String) argB[0], new Class[]{Object.class});
                            cache.put(1813134826, modB);
                        }

                        args = (CipherState) state;
                        // The second helper returns the key index used for both the mixing lookup
                        // and the write-back below.
                        keyIndex = ((Integer) ((Method) modB).invoke(null, new Object[]{args})).intValue();
                    } catch (Throwable mod) {
                        // Reflective calls wrap a thrown exception, so its cause is rethrown to
                        // surface the helper's own exception. The wrapper itself is rethrown when
                        // there is no cause.
                        Throwable cause = mod.getCause();
                        if (cause == null) {
                            throw mod;
                        }
                        throw cause;
                    }

                    // Advance the state.
                    int keyProduct = keyBuf[state.errorCount % 4] * 32718;
                    char tableChar = tableBuf[tableIndex];
                    try {
                        Object modC = cache.get(-1102164623);
                        if (modC == null) {
                            int classSeed = (android.os.Process.myPid() >> 22) + 24;
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            Class cls = (Class) ReflectionCache.loadClass(classSeed, (char) (27346 - (packedPosition < 0L ? -1 : (packedPosition == 0L ? 0 : 1))), 1335 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                            modC = cls.getMethod("", new Class[]{Object.class, Integer.TYPE, Integer.TYPE});
                            cache.put(-1102164623, modC);
                        }

                        CipherState args = (CipherState) state;
                        ((Method) modC).invoke(null, new Object[]{args, Integer.valueOf(keyProduct), Integer.valueOf(tableChar)});
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause == null) {
                            throw failure;
                        }
                        throw cause;
                    }

                    // Update the table.
                    int mixProduct = keyBuf[keyIndex] * 32718;
                    char mixChar = tableBuf[tableIndex];
                    char mixed;
                    try {
                        Object mulA = cache.get(-890846590);
                        if (mulA == null) {
                            int classSeed = 11 - TextUtils.indexOf("", "", 0);
                            float minVolume = AudioTrack.getMinVolume();
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class cls = (Class) ReflectionCache.loadClass(classSeed, (char) ((minVolume > 0.0F ? 1 : (minVolume == 0.0F ? 0 : -1)) + 16491), (fraction > 0.0F ? 1 : (fraction == 0.0F ? 0 : -1)) + 1873);
                            byte w = (byte) 5;
                            byte x = (byte) (w - 5);
                            Object[] argD = new Object[1];
                            decodeName(w, x, (byte) x, argD);
                            mulA = cls.getMethod((String) argD[0], new Class[]{Integer.TYPE, Integer.TYPE});
                            cache.put(-890846590, mulA);
                        }

                        // The two-int helper returns a boxed Character that becomes the new table
                        // entry.
                        Object mulB = ((Method) mulA).invoke(null, new Object[]{Integer.valueOf(mixProduct), Integer.valueOf(mixChar)});
                        mixed = ((Character) mulB).charValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause == null) {
                            throw e;
                        }

                        throw cause;
                    }

                    // Writing the mixed char into the table and the state's output char into the
                    // key feeds each step's result into the lookups of later steps.
                    tableBuf[keyIndex] = mixed;
                    keyBuf[keyIndex] = state.outputChar;
                    int position = state.errorCount;
                    char dataChar = dataField[position];
                    // The output char XORs the updated key char, the data char and three values
                    // derived from the static xorKey fields, each XORed with the same 64-bit
                    // constant. The char cast keeps only the low 16 bits.
                    result[position] = (char) (int) (keyBuf[keyIndex] ^ dataChar ^ (xorKeyLong ^ 0x2b2d984ff5d26540L)
                            ^ (int) (xorKeyInt ^ 0x2b2d984ff5d26540L)
                            ^ (char) (int) (xorKeyChar ^ 0x2b2d984ff5d26540L));

                    state.errorCount = position + 1;
                    int next = stateB + 31;
                    stateA = next % 128;
                    int parity = next % 2;
                }

                out[0] = new String(result);
                return;
            }
            throw null;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, propagates unchanged without being wrapped or
            // declared.
            throw sneakyThrow(thrown);
        }
    }

  /**
   * stateA and stateB are shared across all calls and updated without synchronization, so
   * concurrent callers interleave their values.
   */
  private static int stateA = 0;
  private static int stateB = 1;

  /**
   * Builds a byte string whose first byte is base + 102 and whose later bytes are running sums of
   * keyBytes entries starting at offsetSeed * 4 + 4.
   */
  private static void decodeName(byte base, short lengthSeed, byte offsetSeed, Object[] out) {
    // With lengthSeed 0, as at every call site here, length is 1. The loop then writes the single
    // byte base + 102 and returns before it reads source.
    int length = 1 - lengthSeed * 4;
    byte[] source = keyBytes;
    int index = offsetSeed * 4 + 4;
    int value = base + 102;
    byte[] bytes = new byte[length];
    int last = length - 1;
    int position;
    // With no key bytes, the start value is raised by last and the read index skips one entry.
    if (source == null) {
      value += last;
      position = 0;
      index++;
    } else {
      position = 0;
    }
    while (true) {
      bytes[position] = (byte) value;
      int nextPosition = position + 1;
      if (position == last) {
        // The hibyte-0 String constructor maps each byte to one char without a charset, so the
        // resulting char value equals the unsigned byte value.
        out[0] = new String(bytes, 0);
        return;
      }
      // Each later byte is the previous value plus the next key byte, truncated to 8 bits when
      // stored.
      value = source[index] + value;
      position = nextPosition;
      index++;
    }
  }

  private static byte[] keyBytes = null;
  private static int keyOffset = 0;

  static {
    // Running initKeys at class load guarantees keyBytes is non-null before decodeName can run.
    initKeys();
  }

  static void initKeys() {
    keyBytes = new byte[]{};
    keyOffset = 176;
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T is erased, so the checked throwable escapes as is. The
    // RuntimeException return type lets call sites write "throw sneakyThrow(e)" to satisfy flow
    // analysis.
    throw (T) thrown;
  }

  /**
   * tokenIndex and tokenCount are the counters toJson advances modulo 128.
   */
  private static int tokenIndex = 0;
  private static int tokenCount = 1;
  /**
   * These three fields are XORed with 0x2b2d984ff5d26540L inside decrypt before contributing to
   * each output char.
   */
  private static long xorKeyLong = 3111310386776925504L;
  private static int xorKeyInt = -170760896;
  private static char xorKeyChar = '\u4fbe';
}
