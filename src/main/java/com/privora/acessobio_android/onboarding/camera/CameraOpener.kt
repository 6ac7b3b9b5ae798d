/*
 * Opens the camera by calling, through reflection, a method named AcessoBioListener that takes an
 * iAcessoBioSelfie. The held LifecycleOwner is the receiver and the event callback is the
 * argument. The Method is looked up once and cached in ReflectionCache.values under a fixed key,
 * so later opens skip the lookup.
 */
package com.privora.acessobio_android.onboarding.camera

import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.widget.ExpandableListView

import androidx.lifecycle.LifecycleOwner

import com.privora.acessobio_android.iAcessoBioSelfie

import io.unico.sdk.capture.ReflectionCache

import java.lang.reflect.Method

class CameraOpener(private val lifecycleOwner: LifecycleOwner) : UnicoCheckCameraOpener.Camera {
    override fun open(onEvent: iAcessoBioSelfie) {
        try {
            // The camera method is resolved reflectively and cached in the registry
            val values = ReflectionCache.values
            var method = values[2063598956]
            if (method == null) {
                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                method = (ReflectionCache.loadClass(
                    72 - Drawable.resolveOpacity(0, 0),
                    (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar(),
                    1263 - KeyEvent.keyCodeFromString("")
                ) as Class<*>)
                    .getMethod("AcessoBioListener", iAcessoBioSelfie::class
                        .java
                    )
                values[2063598956] = method
            }
            (method as Method).invoke(lifecycleOwner, onEvent)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
}
