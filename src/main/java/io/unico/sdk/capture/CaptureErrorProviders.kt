/*
 * Builds the capture module by handing a configuration block to isFocusableInTouchMode, and the
 * block maps class keys to providers through ServiceLocator. It makes sixteen calls to register
 * and one to registerSingleton, each keyed by a KClass. Most values are passed as bare names,
 * while three are constructed inside the block, so they capture this call's context or
 * errorMessage. The registrations happen whenever isFocusableInTouchMode invokes the block.
 */
package io.unico.sdk.capture

import android.content.Context

object CaptureErrorProviders {
    /**
     * Exposes createModule to Java callers as a static method on CaptureErrorProviders, so they
     * don't go through INSTANCE.
     */
    @JvmStatic
    fun createModule(context: Context, errorMessage: String): isFocusableInTouchMode {
        return isFocusableInTouchMode {
            // DecodingProvider is itself a () -> setAccessibilityPaneTitle function. Registering
            // it stores the function, so its lookup-or-throw logic runs only when the locator's
            // consumer invokes it.
            ServiceLocator.register(
                setAccessibilityPaneTitle::class,
                DecodingProvider
            )

            ServiceLocator.register(
                hasFocus::class,
                FocusableFactory
            )

            ServiceLocator.register(
                setOnDragListener::class,
                DragListenerProvider
            )

            ServiceLocator.register(
                getRevealOnFocusHint::class,
                StringDecoderLambda
            )

            ServiceLocator.register(
                setRevealOnFocusHint::class,
                FocusHintFallback
            )

            ServiceLocator.register(
                clearFocus::class,
                FocusLookup
            )

            ServiceLocator.register(
                requestRectangleOnScreen::class,
                CaptureScreenSupplier
            )

            ServiceLocator.register(
                hasFocusable::class,
                FocusableLambda
            )

            ServiceLocator.register(
                onFocusChanged::class,
                FocusChangedLambda
            )

            // The factory is built here with errorMessage, so each run of the block creates a
            // fresh instance tied to the message given to this createModule call.
            ServiceLocator.register(
                getVerticalScrollbarTrackDrawable::class,
                DefaultCaptureProviderFactory(errorMessage)
            )

            ServiceLocator.register(
                setKeepScreenOn::class,
                KeepScreenOnLambda
            )

            ServiceLocator.register(
                getVerticalScrollbarThumbDrawable::class,
                VerticalScrollbarLambda
            )

            ServiceLocator.register(
                getHorizontalScrollbarHeight::class,
                HorizontalScrollbarLambda
            )

            ServiceLocator.register(
                setSaveFromParentEnabled::class,
                SaveStateLambda
            )

            // This entry and the next both keep the Context passed to createModule, so they live
            // as long as the registrations do.
            ServiceLocator.register(
                isPressed::class,
                PressedStateLambda(context)
            )

            ServiceLocator.register(
                setEnabled::class,
                EnabledStateLambda(context)
            )

            // This is the only entry in the block registered through registerSingleton rather than
            // register.
            ServiceLocator.registerSingleton(
                hasExplicitFocusable::class,
                ExplicitFocusableFactory
            )
        }
    }
}
