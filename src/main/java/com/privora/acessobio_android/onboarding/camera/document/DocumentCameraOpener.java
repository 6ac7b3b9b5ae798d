/*
 * Opens document capture by calling a method named onUserClosedCameraManually(int, String,
 * iAcessoBioDocument) on the LifecycleOwner given at construction. Both open overloads pack the
 * document type's numeric id, an optional string and the callback into one argument array, then
 * call the method through reflection. Both overloads use the same key in the shared
 * ReflectionCache.values map, so whichever runs first stores the Method and later calls reuse it.
 * A failure inside the call is unwrapped to its cause and rethrown unchecked, so callers see the
 * target method's own exception.
 */
package com.privora.acessobio_android.onboarding.camera.document;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;
import com.privora.acessobio_android.onboarding.types.DocumentType;

import io.unico.sdk.capture.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

public class DocumentCameraOpener implements UnicoCheckCameraOpener.Document {
    /**
     * Receiver of the reflective call in both overloads; it must be an instance of the class that
     * declares the looked-up method, or invoke throws IllegalArgumentException.
     */
    private final LifecycleOwner lifecycleOwner;

    public DocumentCameraOpener(@NonNull LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void open(@NonNull DocumentType documentType, @NonNull iAcessoBioDocument acessoBioDocument) {
        try {
            LifecycleOwner owner = lifecycleOwner;
            int id = documentType.getId();
            try {
                // Slot order must match the (int, String, iAcessoBioDocument) signature looked up
                // below; this overload has no string, so slot 1 stays null.
                Object[] args = new Object[3];
                args[2] = acessoBioDocument;
                args[1] = null;
                args[0] = id;
                Map values = ReflectionCache.values;
                // Same cache key as the three-argument overload, so a Method stored by either one
                // is reused by the other.
                Object method = values.get(1004884610);
                if (method == null) {
                    float minVolume = AudioTrack.getMinVolume();
                    // The class comes from ReflectionCache.loadClass with three arguments computed
                    // from platform calls; getMethod then finds the method by name and exact
                    // parameter types, and only among public members.
                    method = ((Class) ReflectionCache.loadClass((minVolume > 0.0F ? 1
                            : minVolume == 0.0F ? 0 : -1) + 72,
                            (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                            TextUtils.indexOf("", "") + 1263))
                            .getMethod("onUserClosedCameraManually", int.class, String.class, iAcessoBioDocument.class);
                    values.put(1004884610, method);
                }
                // Resolved and invoked reflectively on the lifecycle owner
                ((Method) method).invoke(owner, args);
                return;
            } catch (Throwable e) {
                // A reflective call reports the target's exception wrapped, so the cause is
                // rethrown when one exists; otherwise the throwable is rethrown as caught.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only lets the method end on this path.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void open(@NonNull DocumentType documentType, @NonNull String s, @NonNull iAcessoBioDocument acessoBioDocument) {
        try {
            LifecycleOwner owner = lifecycleOwner;
            int id = documentType.getId();
            try {
                Object[] args = new Object[3];
                args[2] = acessoBioDocument;
                // Unlike the two-argument overload, the caller's string goes through in slot 1.
                args[1] = s;
                args[0] = id;
                Map values = ReflectionCache.values;
                // Checks the same cache entry the other overload fills.
                Object method = values.get(1004884610);
                if (method == null) {
                    int classId = 72 - TextUtils.indexOf("", "");
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    method = ((Class) ReflectionCache.loadClass(classId,
                            (char) (1 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1263))
                            .getMethod("onUserClosedCameraManually", int.class, String.class, iAcessoBioDocument.class);
                    values.put(1004884610, method);
                }
                ((Method) method).invoke(owner, args);
                return;
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to the type variable T is unchecked, so any Throwable, checked ones included,
     * leaves without a throws clause at the call site.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
