/*
 * Opens selfie capture by calling a method named AcessoBioListener(iAcessoBioSelfie) on the
 * LifecycleOwner passed at construction, through reflection. The Method is looked up once and kept
 * in the shared ReflectionCache.values map under its own key, separate from the document opener's,
 * and then reused. When the call fails, its cause is unwrapped and rethrown unchecked, so callers
 * see the target's exception and not the reflection wrapper.
 */
package com.privora.acessobio_android.onboarding.camera.selfie;

import android.text.TextUtils;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;

import io.unico.sdk.capture.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

public class SelfieCameraOpener implements UnicoCheckCameraOpener.Selfie {
    private final LifecycleOwner lifecycleOwner;

    public SelfieCameraOpener(@NonNull LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void open(@NonNull iAcessoBioSelfie acessoBioSelfie) {
        try {
            LifecycleOwner owner = this.lifecycleOwner;
            try {
                // A one-element array that matches the single-parameter signature looked up below.
                Object[] args = {acessoBioSelfie};
                Map values = ReflectionCache.values;
                Object method = values.get(2063598956);
                if (method == null) {
                    int classId = TextUtils.getCapsMode("", 0, 0) + 72;
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    // Resolves the class through ReflectionCache.loadClass with computed
                    // arguments; getMethod matches only a public method with exactly this
                    // parameter type.
                    method = ((Class) ReflectionCache.loadClass(classId,
                            (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                            1263 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)))
                            .getMethod("AcessoBioListener", iAcessoBioSelfie.class);
                    values.put(2063598956, method);
                }
                // Resolved and invoked reflectively on the lifecycle owner
                ((Method) method).invoke(owner, args);
                return;
            } catch (Throwable e) {
                // The wrapped cause of a failed invoke is rethrown when present, so the callback's
                // own exception reaches the caller.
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
     * The unchecked cast lets a checked Throwable escape unchanged; this method never returns
     * normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
