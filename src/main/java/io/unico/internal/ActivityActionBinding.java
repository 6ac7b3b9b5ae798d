/*
 * Holds the views of the activity_action layout so callers can reach them as fields. inflate
 * passes the layout to inflateInternal, which inflates it without a parent and hands the root to
 * bind. bind looks up each child view by id in a fixed order and stops at the first one that is
 * missing. In that case it throws a NullPointerException whose message ends with the missing id's
 * resource name, and the text before that name is built by decrypt from static tables and methods
 * looked up through ReflectionCache. The static counters are stepped modulo 128 by every entry
 * point.
 */
package io.unico.internal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import io.unico.liveness.sdk.R;
import com.privora.acessobio_android.utils.camera.AutoFitTextureView;
import io.unico.liveness.sdk.widgets.FaceFrameView;

import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;
import io.unico.sdk.capture.CipherState;

/**
 * Instances exist only through bind, which runs only after every child lookup has succeeded, so
 * each public field refers to a real view inside rootView.
 */
public final class ActivityActionBinding implements ViewBinding {
  /**
   * Root of the inflated layout. getRoot and getRootLayout return it; it is the same view that
   * bind received, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView centerHint;

  @NonNull
  public final FaceFrameView frameView;

  @NonNull
  public final ImageButton ibClose;

  @NonNull
  public final LinearLayout llAntiscam;

  @NonNull
  public final TextView logText;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LottieAnimationView lottieAntiscam;

  @NonNull
  public final LottieAnimationView lottieView;

  @NonNull
  public final AutoFitTextureView preview;

  @NonNull
  public final PreviewView previewX;

  @NonNull
  public final View statusBar;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final TextView tvAntiscam;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final Button viewLog;

  /**
   * Private, so bind is the only caller, and it passes only views it has already checked for null.
   */
  private ActivityActionBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView centerHint, @NonNull FaceFrameView frameView,
      @NonNull ImageButton ibClose, @NonNull LinearLayout llAntiscam, @NonNull TextView logText,
      @NonNull ImageView logo, @NonNull LottieAnimationView lottieAntiscam,
      @NonNull LottieAnimationView lottieView, @NonNull AutoFitTextureView preview,
      @NonNull PreviewView previewX, @NonNull View statusBar, @NonNull RelativeLayout toolbar,
      @NonNull TextView tvAntiscam, @NonNull TextView tvTitle, @NonNull TextView versionText,
      @NonNull Button viewLog) {
    this.rootView = rootView;
    this.centerHint = centerHint;
    this.frameView = frameView;
    this.ibClose = ibClose;
    this.llAntiscam = llAntiscam;
    this.logText = logText;
    this.logo = logo;
    this.lottieAntiscam = lottieAntiscam;
    this.lottieView = lottieView;
    this.preview = preview;
    this.previewX = previewX;
    this.statusBar = statusBar;
    this.toolbar = toolbar;
    this.tvAntiscam = tvAntiscam;
    this.tvTitle = tvTitle;
    this.versionText = versionText;
    this.viewLog = viewLog;
  }

  /**
   * Creates a fresh layout that is not attached to any parent. The caller must add getRoot() to a
   * hierarchy, for example through setContentView.
   */
  @NonNull
  public static ActivityActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Each counter step adds a constant and reduces modulo 128, which keeps the value in 0..127.
    // Starting from the static initial bindCounter of 1, this gives bindState = (1 + 101) % 128 =
    // 102.
    int step = bindCounter + 101;
    bindState = step % 128;
    ActivityActionBinding binding = inflateInternal(inflater, null, false);
    step = bindCounter + 39;
    bindState = step % 128;
    return binding;
  }

  /**
   * Precondition: rootView must be a RelativeLayout that contains every listed id. Otherwise the
   * cast in the constructor call fails with ClassCastException, or a missing child ends in the
   * NullPointerException below.
   */
  @NonNull
  public static ActivityActionBinding bind(@NonNull View rootView) {
    // Always holds the id of the most recent lookup, so after a break it names exactly the view
    // that was not found.
    int id;
    // Leaving this labeled block by break skips the successful return and falls through to the
    // error path, which is shared by all sixteen lookups.
    missingId: {
      id = R.id.centerHint;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // the id. The declared variable type fixes the expected view class.
      TextView centerHint = ViewBindings.findChildViewById(rootView, id);
      if (centerHint == null) {
        break missingId;
      }

      id = R.id.frame_view;
      FaceFrameView frameView = ViewBindings.findChildViewById(rootView, id);
      if (frameView == null) {
        break missingId;
      }

      id = R.id.ib_close;
      ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
      if (ibClose == null) {
        break missingId;
      }

      id = R.id.ll_antiscam;
      LinearLayout llAntiscam = ViewBindings.findChildViewById(rootView, id);
      if (llAntiscam == null) {
        break missingId;
      }

      id = R.id.logText;
      TextView logText = ViewBindings.findChildViewById(rootView, id);
      if (logText == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        // This counter update runs only when the logo is missing. It does not change which id is
        // reported.
        int step = bindState + 73;
        bindCounter = step % 128;
        break missingId;
      }

      id = R.id.lottie_antiscam;
      LottieAnimationView lottieAntiscam = ViewBindings.findChildViewById(rootView, id);
      if (lottieAntiscam == null) {
        break missingId;
      }

      id = R.id.lottie_view;
      LottieAnimationView lottieView = ViewBindings.findChildViewById(rootView, id);
      if (lottieView == null) {
        break missingId;
      }

      id = R.id.preview;
      AutoFitTextureView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.previewX;
      PreviewView previewX = ViewBindings.findChildViewById(rootView, id);
      if (previewX == null) {
        break missingId;
      }

      id = R.id.status_bar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        // Like the update after the logo lookup, this runs only on this failure path. The id left
        // in id is still the status bar's.
        int step = bindCounter + 119;
        bindState = step % 128;
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_antiscam;
      TextView tvAntiscam = ViewBindings.findChildViewById(rootView, id);
      if (tvAntiscam == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.viewLog;
      Button viewLog = ViewBindings.findChildViewById(rootView, id);
      if (viewLog == null) {
        break missingId;
      }

      // The cast happens only here, after all children are found, so a root of the wrong type is
      // detected last.
      ActivityActionBinding binding = new ActivityActionBinding((RelativeLayout) rootView, centerHint, frameView, ibClose,
          llAntiscam, logText, logo, lottieAntiscam, lottieView, preview, previewX, statusBar,
          toolbar, tvAntiscam, tvTitle, versionText, viewLog);
      int step = bindCounter + 65;
      bindState = step % 128;
      return binding;
    }
    // getResourceName returns the full "package:type/entry" form, which is appended to the message
    // so the failing id can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    float scrollFriction = ViewConfiguration.getScrollFriction();
    // The seed is the sign of the scroll friction (1, 0 or -1) plus 126, so it is 127 whenever
    // friction is positive. decrypt receives it as delta.
    int seed = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 126;
    Object[] message = new Object[1];
    // decrypt writes its result into message[0] instead of returning it.
    decrypt(null, null, seed, "", message);
    // The decoded prefix is interned, then the resource name is appended to it.
    throw new NullPointerException(((String) message[0]).intern().concat(missingId));
  }

  /**
   * Byte table read by decodeBytes as a run of differences. It is assigned in initStatics, which
   * runs before anything else in the static initializer.
   */
  private static byte[] table;

  private static int decodeCounter;

  /**
   * Counter that decrypt updates together with length, each step reduced modulo 128.
   */
  private static int refCount;

  private static int length;

  // Control-flow counters used by bind, inflate and the root accessors.
  private static int bindState;

  /**
   * Paired with bindState: each accessor reads one counter and writes the other.
   */
  private static int bindCounter;

  /**
   * Passed to a method found through ReflectionCache, and the int it returns is subtracted from
   * every decoded character.
   */
  private static int xorKey;

  /**
   * When true, decrypt decodes from the bytes of the charset argument and returns from that loop.
   */
  private static boolean flag;

  /**
   * Reached only when flag is false. Selects decoding from the encrypted string's characters.
   */
  private static boolean parity;

  /**
   * Alphabet that decrypt indexes into. Before use, each of its characters is first mapped through
   * a reflected int-to-Character method.
   */
  private static char[] cipher;

  static {
    // Must come first because the remaining assignments do not touch table or decodeCounter.
    initStatics();
    length = 0;
    refCount = 1;
    bindState = 0;
    bindCounter = 1;
    parity = true;
    flag = true;
    xorKey = -1725735201;
    cipher = new char[]{};
  }

  /**
   * Generic throw helper. The unchecked cast to T lets any Throwable, checked or not, leave a
   * method without declaring it. The RuntimeException return type lets callers write throw
   * rethrow(x) so the compiler sees the path end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
    throw (T) exception;
  }

  static void initStatics() {
    table = new byte[]{};
    decodeCounter = 66;
  }

  /**
   * Builds a byte string of length 1 - 4 * delta, so delta must be 0 or negative; delta = -1 gives
   * 5 bytes. The first byte is 67 - 4 * step, and each later byte adds the next table entry,
   * starting at index 4 - 3 * shift.
   */
  private static void decodeBytes(byte delta, short shift, short step, Object[] out) {
    byte[] sourcePos = table;
    int i = (3) - (shift * 3);
    int j = (67) - (step * 4);
    int k = (1) - (delta * 4);
    byte[] buffer = new byte[k];
    int index = k - 1;
    int pos = 0;
    if(sourcePos == null) {
      j = j + index;
    } 
    // Writes before checking for the end, so the buffer is always filled with exactly k bytes and
    // table is read k - 1 times.
    while(true) {
      i++;
      buffer[pos] = (byte) j;
      if(pos == index) {
        break;
      } 
      pos++;
      j = j + sourcePos[i];
    } 
    // String(byte[], int hibyte) builds each char as (hibyte << 8) | (byte & 0xFF). With hibyte 0,
    // each byte maps to one char in the range 0..255.
    out[0] = new String(buffer, 0);
  }

  // Decodes an obfuscated string into out[0].
  private static void decrypt(String encrypted, int[] index, int delta, String charset,
      Object[] out) {
    // Everything runs inside this try so that any Throwable, including checked ones from
    // reflection, leaves through rethrow unchanged.
    try {
      int step = refCount + 125;
      length = step % 128;
      if (step % 2 == 0) {
        // ISO-8859-1 gives one byte per char. Java bytes are signed, so a char above 0x7F yields a
        // negative value before delta is added to form the alphabet index.
        byte[] source = charset != null ? charset.getBytes("ISO-8859-1") : null;
        char[] cipherText;
        if (encrypted != null) {
          int branch = refCount + 105;
          length = branch % 128;
          if (branch % 2 != 0) {
            cipherText = encrypted.toCharArray();
            int trap = 19 / 0;
          } else {
            cipherText = encrypted.toCharArray();
          }
        } else {
          cipherText = null;
        }
        // Holds position and limit for the loops below. A reflected method advances the position,
        // so each loop ends only when that call moves position up to limit.
        CipherState cursor = new CipherState();
        char[] alphabet = cipher;
        Throwable failure;
        decode: {
          if (alphabet != null) {
            int pass = refCount + 103;
            length = pass % 128;
            char[] decrypted = new char[alphabet.length];
            // Every alphabet character is replaced by the Character returned from a static method
            // found by reflection.
            for (int i = 0; i < decrypted.length; i++) {
              char value;
              try {
                Object[] args = {(int) alphabet[i]};
                Map cache = ReflectionCache.values;
                // The Method is cached in ReflectionCache.values under a fixed key, so the class
                // load and getMethod lookup happen only on the first use.
                Object method = cache.get(1036329534);
                if (method == null) {
                  Class owner = (Class) ReflectionCache.loadClass(469 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                      (char) (19881 - ExpandableListView.getPackedPositionChild(0L)),
                      View.MeasureSpec.makeMeasureSpec(0, 0) + 31);
                  byte zero = (byte) 0;
                  Object[] name = new Object[1];
                  decodeBytes(zero, zero, zero, name);
                  method = owner.getMethod((String) name[0], int.class);
                  cache.put(1036329534, method);
                }
                value = (Character) ((Method) method).invoke(null, args);
              } catch (Throwable caught) {
                // The throwable is saved and control jumps to the code after the decode block.
                // There it is unwrapped and rethrown, so no partial result is stored in out.
                failure = caught;
                break decode;
              }
              decrypted[i] = value;
            }
            int after = length + 95;
            refCount = after % 128;
            alphabet = decrypted;
          }
          int key;
          try {
            Object[] args = {xorKey};
            Map cache = ReflectionCache.values;
            Object method = cache.get(478997819);
            if (method == null) {
              long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
              method = ((Class) ReflectionCache.loadClass((packedPosition < 0L ? -1
                  : packedPosition == 0L ? 0 : 1) + 34,
                  (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                  54 - TextUtils.getOffsetAfter("", 0))).getMethod("", int.class);
              cache.put(478997819, method);
            }
            // The key is computed once per call and subtracted from every output character below.
            key = (Integer) ((Method) method).invoke(null, args);
          } catch (Throwable caught) {
            failure = caught;
            break decode;
          }
          if (flag) {
            // The output length equals the number of source bytes. The local limit-- makes the
            // read index limit - 1 - position, so the input is read in reverse: for 3 bytes,
            // position 0 reads source[2].
            char[] result = new char[cursor.limit = source.length];
            cursor.position = 0;
            while (true) {
              int position = cursor.position;
              int limit = cursor.limit;
              if (position >= limit) {
                out[0] = new String(result);
                return;
              }
              limit--;
              result[position] = (char) (alphabet[source[limit - position] + delta] - key);
              try {
                Object[] args = new Object[2];
                args[1] = cursor;
                args[0] = cursor;
                Map cache = ReflectionCache.values;
                Object method = cache.get(728939344);
                if (method == null) {
                  int classSeed = Color.green(0) + 200;
                  float maxVolume = AudioTrack.getMaxVolume();
                  method = ((Class) ReflectionCache.loadClass(classSeed,
                      (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1),
                      (android.os.Process.myPid() >> 22) + 44))
                      .getMethod("", Object.class, Object.class);
                  cache.put(728939344, method);
                }
                ((Method) method).invoke(null, args);
              } catch (Throwable caught) {
                failure = caught;
                break decode;
              }
            }
          }
          if (parity) {
            int pass = length + 93;
            refCount = pass % 128;
            char[] result = new char[cursor.limit = cipherText.length];
            cursor.position = 0;
            while (true) {
              int position = cursor.position;
              int limit = cursor.limit;
              if (position >= limit) {
                out[0] = new String(result);
                return;
              }
              limit--;
              // Same reversed walk as the flag branch, but over the characters of encrypted, with
              // delta subtracted rather than added.
              result[position] = (char) (alphabet[cipherText[limit - position] - delta] - key);
              try {
                Object[] args = new Object[2];
                args[1] = cursor;
                args[0] = cursor;
                Map cache = ReflectionCache.values;
                Object method = cache.get(728939344);
                if (method == null) {
                  int classSeed = KeyEvent.keyCodeFromString("") + 200;
                  float pointLength = PointF.length(0.0F, 0.0F);
                  method = ((Class) ReflectionCache.loadClass(classSeed,
                      (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                      Drawable.resolveOpacity(0, 0) + 44))
                      .getMethod("", Object.class, Object.class);
                  cache.put(728939344, method);
                }
                ((Method) method).invoke(null, args);
              } catch (Throwable caught) {
                failure = caught;
                break decode;
              }
            }
          }
          int position = 0;
          char[] result = new char[cursor.limit = index.length];
          while (true) {
            cursor.position = position;
            position = cursor.position;
            int limit = cursor.limit;
            if (position >= limit) {
              out[0] = new String(result);
              return;
            }
            int pass = length + 61;
            refCount = pass % 128;
            if (pass % 2 == 0) {
              result[position] = (char) (alphabet[index[limit >>> 1 >>> position] / delta] << key);
              position >>= 1;
              continue;
            }
            limit--;
            // With an odd pass, the index array is read in reverse, in the same way as the other
            // two loops, and position is incremented directly here.
            result[position] = (char) (alphabet[index[limit - position] - delta] - key);
            position++;
          }
        }
        // Method.invoke wraps an exception thrown by the target in InvocationTargetException.
        // Unwrapping the cause rethrows the target's own exception where one exists.
        Throwable cause = failure.getCause();
        if (cause != null) {
          throw cause;
        }
        throw failure;
      }
      throw null;
    } catch (Throwable thrown) {
      // The cast inside rethrow makes this throw pass on the original throwable, not a wrapper.
      throw rethrow(thrown);
    }
  }

  /**
   * The layout is always inflated with attachToRoot false, and the root is added to parent by hand
   * when asked. When attachToParent is true, parent must be non-null; inflate always passes null
   * and false.
   */
  @NonNull
  private static ActivityActionBinding inflateInternal(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_action, parent, false);
    if(!attachToParent) {
    } else {
      int step = bindState + 63;
      bindCounter = step % 128;
      parent.addView(root);
    } 
    // Binding happens after any attach, so a layout missing a child is still added to parent
    // before bind throws.
    ActivityActionBinding binding = bind(root);
    int step = bindState + 29;
    bindCounter = step % 128;
    return binding;
  }

  /**
   * Satisfies ViewBinding by delegating to getRootLayout.
   */
  @Override
  @NonNull
  public View getRoot() {
    int step = bindCounter + 97;
    bindState = step % 128;
    RelativeLayout root = getRootLayout();
    step = bindState + 25;
    bindCounter = step % 128;
    return root;
  }

  /**
   * Returns the stored RelativeLayout root and steps the counters on the way.
   */
  @NonNull
  public RelativeLayout getRootLayout() {
    int step = bindState + 51;
    int next = step % 128;
    bindCounter = next;
    RelativeLayout root;
    if (step % 2 == 0) {
      root = this.rootView;
      int trap = 38 / 0;
    } else {
      root = this.rootView;
    }
    next += 71;
    bindState = next % 128;
    if (next % 2 == 0) {
      return root;
    }
    throw null;
  }
}
