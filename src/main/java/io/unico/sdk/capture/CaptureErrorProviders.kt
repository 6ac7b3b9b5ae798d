package io.unico.sdk.capture

import android.content.Context

object CaptureErrorProviders {
    @JvmStatic
    fun createModule(context: Context, errorMessage: String): isFocusableInTouchMode {
        return isFocusableInTouchMode {
            getFocusable.onUserClosedCameraManually(
                setAccessibilityPaneTitle::class,
                DecodingProvider
            )

            getFocusable.onUserClosedCameraManually(
                hasFocus::class,
                FocusableFactory
            )

            getFocusable.onUserClosedCameraManually(
                setOnDragListener::class,
                DragListenerProvider
            )

            getFocusable.onUserClosedCameraManually(
                getRevealOnFocusHint::class,
                StringDecoderLambda
            )

            getFocusable.onUserClosedCameraManually(
                setRevealOnFocusHint::class,
                FocusHintFallback
            )

            getFocusable.onUserClosedCameraManually(
                clearFocus::class,
                FocusLookup
            )

            getFocusable.onUserClosedCameraManually(
                requestRectangleOnScreen::class,
                CaptureScreenSupplier
            )

            getFocusable.onUserClosedCameraManually(
                hasFocusable::class,
                FocusableLambda
            )

            getFocusable.onUserClosedCameraManually(
                onFocusChanged::class,
                FocusChangedLambda
            )

            getFocusable.onUserClosedCameraManually(
                getVerticalScrollbarTrackDrawable::class,
                ProviderFactory5(errorMessage)
            )

            getFocusable.onUserClosedCameraManually(
                setKeepScreenOn::class,
                KeepScreenOnLambda
            )

            getFocusable.onUserClosedCameraManually(
                getVerticalScrollbarThumbDrawable::class,
                VerticalScrollbarLambda
            )

            getFocusable.onUserClosedCameraManually(
                getHorizontalScrollbarHeight::class,
                HorizontalScrollbarLambda
            )

            getFocusable.onUserClosedCameraManually(
                setSaveFromParentEnabled::class,
                SaveStateLambda
            )

            getFocusable.onUserClosedCameraManually(
                isPressed::class,
                PressedStateLambda(context)
            )

            getFocusable.onUserClosedCameraManually(
                setEnabled::class,
                EnabledStateLambda(context)
            )

            getFocusable.AcessoBioListener(
                hasExplicitFocusable::class,
                ExplicitFocusableFactory
            )
        }
    }
}
