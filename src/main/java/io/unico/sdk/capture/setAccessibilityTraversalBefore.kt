/*
 * Turns one incoming object into up to two reports. Its environment part and its capture part are
 * each flattened into a keyed map, wrapped in draw under a getContentDescription name and passed
 * to getLayerType.AcessoBioListener. onSystemClosedCameraTimeoutSession is the entry point: it
 * handles environment first, then capture, and always returns true. The three constructor values
 * never change, and tracker and page are used only when trackPage is set.
 */
package io.unico.sdk.capture

/**
 * The same page string goes with every tracker call this instance makes.
 */
class setAccessibilityTraversalBefore(
    private val tracker: getLayerType,
    private val trackPage: Boolean,
    private val page: String
) : performLongClick {
    /**
     * A null argument sends nothing. Otherwise it sends one six-entry report, then makes at most
     * one tracker call.
     */
    private fun logCaptureInfo(captureInfo: getAccessibilityTraversalAfter?) {
        captureInfo?.let {
            getLayerType.AcessoBioListener(
                draw(
                    getContentDescription.getWidthPixels.onSystemClosedCameraTimeoutSession(),
                    mapOf(
                        getContentDescription.onSystemClosedCameraTimeoutSession.onSystemClosedCameraTimeoutSession() to it.AcessoBioListener(),
                        getContentDescription.CameraXBaseActivity.onSystemClosedCameraTimeoutSession() to it.onErrorAcessoBio(),
                        getContentDescription.startdefault.onSystemClosedCameraTimeoutSession() to it.onSystemChangedTypeCameraTimeoutFaceInference(),
                        // Value read through the obfuscated accessor dispatcher
                        getContentDescription.onRequestPermissionsResult.onSystemClosedCameraTimeoutSession() to getAccessibilityTraversalAfter.onSystemChangedTypeCameraTimeoutFaceInference(
                            arrayOf<Any>(it), -721287270, 721287270, System.identityHashCode(it)
                        ) as String,
                        getContentDescription.onStop.onSystemClosedCameraTimeoutSession() to it.onSystemClosedCameraTimeoutSession().onErrorAcessoBio().toDouble(),
                        getContentDescription.SelfieXActivity.onSystemClosedCameraTimeoutSession() to it.onSystemClosedCameraTimeoutSession().onUserClosedCameraManually().toDouble()
                    )
                )
            )

            // The page is reported only when page tracking is enabled
            if (trackPage) {
                // This call runs only after the report is handed off. An exception while building
                // the map skips it too.
                tracker.onSystemClosedCameraTimeoutSession(
                    setLayerPaint.onSystemChangedTypeCameraTimeoutFaceInference,
                    page
                )
            }
        }
    }

    /**
     * Nothing from this instance's fields is used here. The setForeground value is built from
     * three fixed values, and whatever getLayerType returns, null included, is passed back
     * unchanged.
     */
    override fun onErrorAcessoBio(): Boolean? {
        return getLayerType.onSystemClosedCameraTimeoutSession(
            setForeground(
                getContentDescription.insertTvStatus.onSystemClosedCameraTimeoutSession(),
                getAttributionSource.onErrorAcessoBio,
                getApplicationInfo.AcessoBioListener
            )
        )
    }

    /**
     * A null argument makes both calls below no-ops, yet true is still returned. If both parts are
     * non-null and trackPage is set, tracker receives the same page twice for one event.
     */
    override fun onSystemClosedCameraTimeoutSession(focused: isFocused?): Boolean {
        // Because this call comes first, the environment report always reaches
        // getLayerType.AcessoBioListener before the capture report.
        logEnvironmentInfo(focused?.onSystemChangedTypeCameraTimeoutFaceInference())
        logCaptureInfo(focused?.onUserClosedCameraManually())
        return true
    }

    /**
     * Same pattern as logCaptureInfo for the environment part: null sends nothing, otherwise
     * eleven entries go into one report.
     */
    private fun logEnvironmentInfo(environment: isScrollContainer?) {
        environment?.let {
            // Every value passes through a setVerticalScrollbarPosition helper. Most use
            // onSystemChangedTypeCameraTimeoutFaceInference, and two use onErrorAcessoBio. The
            // dispatcher results are cast to nullable types, so a null result reaches the helper
            // instead of throwing.
            getLayerType.AcessoBioListener(
                draw(
                    getContentDescription.setCameraBioManager.onSystemClosedCameraTimeoutSession(),
                    mapOf(
                        getContentDescription.onBackPressed.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onSystemChangedTypeCameraTimeoutFaceInference(it.onSystemClosedCameraTimeoutSession()),
                        getContentDescription.AskPermissionActivity.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onSystemChangedTypeCameraTimeoutFaceInference(it.onSystemChangedTypeCameraTimeoutFaceInference()),
                        getContentDescription.getHeightPixels.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onSystemChangedTypeCameraTimeoutFaceInference(it.AcessoBioListener()),
                        getContentDescription.onUserClosedCameraManually.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onSystemChangedTypeCameraTimeoutFaceInference(it.start()),
                        getContentDescription.onErrorAcessoBio.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onSystemChangedTypeCameraTimeoutFaceInference(it.startdefault()),
                        // Value read through the obfuscated accessor dispatcher
                        getContentDescription.setAnalizy.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onSystemChangedTypeCameraTimeoutFaceInference(
                            isScrollContainer.onSystemClosedCameraTimeoutSession(
                                arrayOf<Any>(it), 1545496522, -1545496521, System.identityHashCode(it)
                            ) as Boolean?
                        ),
                        getContentDescription.AcessoBioListener.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onSystemChangedTypeCameraTimeoutFaceInference(it.onRequestPermissionsResult()),
                        getContentDescription.onSystemChangedTypeCameraTimeoutFaceInference.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onSystemChangedTypeCameraTimeoutFaceInference(it.AskPermissionActivity()),
                        getContentDescription.start.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onSystemChangedTypeCameraTimeoutFaceInference(it.onStop()),
                        // Value read through the obfuscated accessor dispatcher
                        getContentDescription.onSystemClosedCameraTimeoutSession.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onErrorAcessoBio(
                            isScrollContainer.onSystemClosedCameraTimeoutSession(
                                arrayOf<Any>(it), -566417855, 566417855, System.identityHashCode(it)
                            ) as String?
                        ),
                        getContentDescription.CameraXBaseActivity.onSystemClosedCameraTimeoutSession() to setVerticalScrollbarPosition.onErrorAcessoBio(it.onUserClosedCameraManually())
                    )
                )
            )

            // The page is reported only when page tracking is enabled
            if (trackPage) {
                // This is the same tracker call as in logCaptureInfo, made after the environment
                // report.
                tracker.onSystemClosedCameraTimeoutSession(
                    setLayerPaint.onSystemChangedTypeCameraTimeoutFaceInference,
                    page
                )
            }
        }
    }
}
