/*
 * Declares a decoder that turns bytes into text with optional options and handler, plus a
 * three-string decryption call; the nested helper class supplies a default-argument entry point
 * and private text decoding. onError clears options and handler according to a bit mask and
 * forwards to decode, or, given a non-null superCall, builds a message with decodeChars and throws
 * it. decodeChars resolves its per-character steps by reflection, caching each Method in
 * ReflectionCache.values, while decodeBytes builds short names from a running sum over data. The
 * counters are static, so every call updates the same values.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Decoder {

	@Nullable
	String decode(@NotNull byte[] bytes, @Nullable DecodeOptions options, @Nullable DecodeHandler handler);

	@Nullable
	String decryptWith(@NotNull String str, @Nullable String str2, @Nullable String str3);

	final class DefaultImpls {

		/**
		 * Byte table that decodeBytes sums through, filled by initData from the static
		 * initializer.
		 */
		private static byte[] data = null;
		private static int seed = 0;
		/**
		 * position and counter feed each other: each step adds a constant to one and stores the
		 * result modulo 128 in the other, so both stay in 0 to 127; from counter 1, 1+69 gives
		 * position 70, then 70+93 gives counter 35.
		 */
		private static int position;
		private static int counter;
		/**
		 * errorSlot and slotSeed follow the same modulo-128 pattern, stepped by onError.
		 */
		private static int errorSlot;
		private static int slotSeed;
		/**
		 * Source characters that decodeChars reads from offset onward.
		 */
		private static char[] chars;
		/**
		 * Passed unchanged as the third argument of the per-character reflective call.
		 */
		private static long mask;

		static {
			// Runs first so data exists before any decodeBytes call.
			initData();
			position = 0;
			counter = 1;
			errorSlot = 0;
			slotSeed = 1;
			chars = new char[] {};
			mask = -4366564656635993846L;
		}

		/**
		 * Decodes length characters starting at chars[offset] with key and writes the String to
		 * result[0]. Each character goes through one reflective call mapping the char to a long
		 * and another combining that long with the current index, mask and key, then a third call
		 * taking state twice, which the loop relies on to advance state.index, since nothing here
		 * increments it.
		 */
		private static void decodeChars(char key, int offset, int length, Object[] result) {
			try {
				CipherState state = new CipherState();
				long[] decodedValues = new long[length];
				state.index = 0;
				int step = counter + 69;
				position = step % 128;
				int parity = step % 2;
				Throwable error;
				while (true) {
					int index = state.index;
					// True exactly when index has reached length; the number pair only encodes
					// that comparison.
					if ((index < length ? 38 : 17) != 38) {
						char[] decoded = new char[length];
						state.index = 0;
						int charStep = counter + 59;
						position = charStep % 128;
						int charParity = charStep % 2;
						// Second pass turns the stored longs into chars, advancing through the
						// same reflective state call.
						while (true) {
							int charIndex = state.index;
							if ((charIndex < length ? 41 : 33) != 41) {
								result[0] = new String(decoded);
								return;
							}
							// Narrowing to char keeps only the low 16 bits of each long.
							decoded[charIndex] = (char) (int) decodedValues[charIndex];
							try {
								Object[] args = new Object[2];
								args[1] = state;
								args[0] = state;
								// Methods are cached by integer key so each is looked up once; key
								// -895814892 is shared with the first pass, so whichever pass
								// loads it first fills it for both.
								Map methodCache = ReflectionCache.values;
								Object method = methodCache.get(-895814892);
								if (method == null) {
									Class type = (Class) ReflectionCache.loadClass(640 - (ViewConfiguration.getEdgeSlop() >> 16), 45 - (ViewConfiguration.getJumpTapTimeout() >> 16), (char) (12841 - View.MeasureSpec.getMode(0)));
									byte nameLength = (byte) 0;
									byte nameKey = (byte) nameLength;
									Object[] name = new Object[1];
									decodeBytes(nameLength, nameKey, (byte) (nameKey - 1), name);
									method = type.getMethod((String) name[0], Object.class, Object.class);
									methodCache.put(-895814892, method);
								}
								((Method) method).invoke(null, args);
							} catch (Throwable e) {
								error = e;
								break;
							}
						}
						break;
					}
					int nextStep = position + 93;
					counter = nextStep % 128;
					int nextParity = nextStep % 2;
					char encoded = chars[offset + index];
					Map cache;
					long charValue;
					try {
						Object[] args = {(int) encoded};
						cache = ReflectionCache.values;
						Object method = cache.get(-885876667);
						if (method == null) {
							int classOffset = 375 - (byte) KeyEvent.getModifierMetaStateMask();
							int classLength = 36 - View.resolveSizeAndState(0, 0, 0);
							long threadTime = SystemClock.currentThreadTimeMillis();
							Class type = (Class) ReflectionCache.loadClass(classOffset, classLength, (char) (31243 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)));
							byte nameLength = (byte) 0;
							byte nameKey = (byte) (nameLength + 1);
							Object[] name = new Object[1];
							decodeBytes(nameLength, nameKey, (byte) -nameKey, name);
							method = type.getMethod((String) name[0], int.class);
							cache.put(-885876667, method);
						}
						// Any failure here, including a null or non-Long result, is caught and
						// ends the loop through the error path below.
						charValue = (Long) ((Method) method).invoke(null, args);
					} catch (Throwable e) {
						error = e;
						break;
					}
					// The index is read before the advance call, so each character is combined
					// with its own position.
					long stateIndex = state.index;
					long currentMask = mask;
					long decodedValue;
					try {
						Object[] args = new Object[4];
						args[3] = (int) key;
						args[2] = currentMask;
						args[1] = stateIndex;
						args[0] = charValue;
						Object method = cache.get(1900452394);
						if (method == null) {
							long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
							float minVolume = AudioTrack.getMinVolume();
							Class type = (Class) ReflectionCache.loadClass(65 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1), (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 39, (char) (-1 - MotionEvent.axisFromString("")));
							Class[] parameterTypes = new Class[4];
							Class<Long> longType = long.class;
							parameterTypes[0] = longType;
							parameterTypes[1] = longType;
							parameterTypes[2] = longType;
							parameterTypes[3] = int.class;
							method = type.getMethod("", parameterTypes);
							cache.put(1900452394, method);
						}
						decodedValue = (Long) ((Method) method).invoke(null, args);
					} catch (Throwable e) {
						error = e;
						break;
					}
					decodedValues[index] = decodedValue;
					try {
						Object[] args = new Object[2];
						args[1] = state;
						args[0] = state;
						Object method = cache.get(-895814892);
						if (method == null) {
							long threadTime = SystemClock.currentThreadTimeMillis();
							Class type = (Class) ReflectionCache.loadClass(641 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1), (ViewConfiguration.getScrollDefaultDelay() >> 16) + 45, (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 12841));
							byte nameLength = (byte) 0;
							byte nameKey = (byte) nameLength;
							Object[] name = new Object[1];
							decodeBytes(nameLength, nameKey, (byte) (nameKey - 1), name);
							method = type.getMethod((String) name[0], Object.class, Object.class);
							cache.put(-895814892, method);
						}
						((Method) method).invoke(null, args);
						continue;
					} catch (Throwable e) {
						error = e;
					}
					break;
				}
				// Reflection wraps failures; surface the underlying cause when present
				Throwable cause = error.getCause();
				if (cause != null) {
					throw cause;
				}
				// Without a cause the failure itself propagates.
				throw error;
			} catch (Throwable undeclared) {
				// Routes every caught Throwable, checked or not, through rethrow so this method
				// needs no throws clause.
				throw rethrow(undeclared);
			}
		}

		/**
		 * Calls decode with defaults applied: bit 2 of defaults nulls options and bit 4 nulls
		 * handler, so defaults 6 passes both as null and defaults 0 forwards them untouched. A
		 * non-null superCall is refused with an UnsupportedOperationException.
		 */
		public static String onError(Decoder decoder, byte[] bytes, DecodeOptions options, DecodeHandler handler, int defaults, Object superCall) {
			int step = slotSeed + 77;
			int slot = step % 128;
			errorSlot = slot;
			int parity = step % 2;
			if (superCall == null) {
				if (((defaults & 2) != 0 ? 39 : 21) == 39) {
					int nextStep = slot + 7;
					slotSeed = nextStep % 128;
					if ((nextStep % 2 == 0 ? 41 : 32) == 41) {
						try {
							throw null;
						} catch (Throwable e) {
							throw e;
						}
					}
					options = null;
				}
				if (((defaults & 4) != 0 ? 98 : 35) == 98) {
					slot += 105;
					slotSeed = slot % 128;
					int nextParity = slot % 2;
					handler = null;
				}
				return decoder.decode(bytes, options, handler);
			}
			// The message text is decoded from chars at call time and interned before being
			// thrown.
			char key = (char) (-16718925 - Color.rgb(0, 0, 0));
			int offset = TextUtils.indexOf("", "", 0);
			int length = ImageFormat.getBitsPerPixel(0) + 83;
			Object[] message = new Object[1];
			decodeChars(key, offset, length, message);
			String text = ((String) message[0]).intern();
			throw new UnsupportedOperationException(text);
		}

		/**
		 * Writes a string of 2*halfLength+1 bytes, so halfLength 2 gives 5: the first byte is 104
		 * - keyFactor*6, raised by length-1 when data is null, and each later byte adds the next
		 * data entry, starting at data[offset+5]. With halfLength 0 only the first byte is written
		 * and data is never read.
		 */
		private static void decodeBytes(short halfLength, byte keyFactor, byte offset, Object[] result) {
			int length = halfLength * 2 + 1;
			int index = offset + 4;
			byte[] source = data;
			int value = 104 - keyFactor * 6;
			byte[] buf = new byte[length];
			int last = length - 1;
			int i;
			if (source == null) {
				i = 0;
				value = last + value;
			} else {
				i = 0;
			}
			while (true) {
				buf[i] = (byte) value;
				if (i == last) {
					// String(byte[], int) with hibyte 0 maps each byte to the char with the same
					// low 8 bits.
					result[0] = new String(buf, 0);
					return;
				}
				index++;
				byte next = source[index];
				i++;
				value += next;
			}
		}

		/**
		 * Resets data and seed; called from the static initializer.
		 */
		static void initData() {
			data = new byte[] {};
			seed = 0xbb;
		}

		/**
		 * Throws any Throwable without declaring it, because the cast to T is unchecked; the
		 * RuntimeException return type lets callers write throw rethrow(e) so that statement still
		 * ends the path.
		 */
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
