@file:JvmName("isPreferKeepClear")

package io.unico.sdk.capture

fun onErrorAcessoBio(region: getAccessibilityLiveRegion<dispatchWindowInsetsAnimationPrepare>): String {
    var result = ""
    try {
        result = ((region as getAccessibilityLiveRegion.AcessoBioListener<*>)
            .onUserClosedCameraManually() as dispatchWindowInsetsAnimationPrepare).onSystemClosedCameraTimeoutSession()
    } catch (e: Exception) {
        // any failure leaves the empty string
    }
    return result
}
