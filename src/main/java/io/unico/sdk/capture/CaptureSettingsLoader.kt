/*
 * Copies each setting from a CaptureConfig.Options object into the matching CaptureSettings holder
 * by calling update, in a fixed order: appearance values first, then frame and guidance values,
 * then the enabled and visible flags, and the environment last.
 */
@file:JvmName("CaptureSettingsLoader")

package io.unico.sdk.capture

public fun applyOptions(bio: CaptureConfig.Options) {
    run {
        run {
            CaptureSettings.theme.update(bio.theme())
            CaptureSettings.layout.update(bio.layout())
            CaptureSettings.locale.update(bio.locale())
            CaptureSettings.mode.update(bio.mode())
            CaptureSettings.style.update(bio.style())
        }
        run {
            CaptureSettings.frame.update(bio.frame())
            CaptureSettings.overlay.update(bio.overlay())
            CaptureSettings.instructions.update(bio.instructions())
            CaptureSettings.feedback.update(bio.feedback())
        }
        run {
            // Enabled and visible come from CaptureConfig.Options.dispatch, called with the
            // options object and its identity hash, and the result is cast to Boolean, so any
            // other return type throws ClassCastException here.
            CaptureSettings.enabled.update(
                CaptureConfig.Options.dispatch(
                    arrayOf<Any?>(bio), 838926454, -838926454, System.identityHashCode(bio)
                ) as Boolean
            )
            CaptureSettings.visible.update(
                CaptureConfig.Options.dispatch(
                    arrayOf<Any?>(bio), -706538413, 706538414, System.identityHashCode(bio)
                ) as Boolean
            )
        }
        run { CaptureSettings.environment.update(bio.environment()) }
    }
}
