/*
 * Pulls a string from a successful call outcome's payload, or returns an empty string on any
 * exception.
 */
@file:JvmName("isPreferKeepClear")

package io.unico.sdk.capture

fun onErrorAcessoBio(outcome: CallOutcome<dispatchWindowInsetsAnimationPrepare>): String {
    var result = ""
    try {
        // An outcome of another variant fails this cast, which the catch turns into the empty
        // result.
        result = ((outcome as CallOutcome.AcessoBioListener<*>)
            .onUserClosedCameraManually() as dispatchWindowInsetsAnimationPrepare).onSystemClosedCameraTimeoutSession()
    } catch (e: Exception) {
        // any failure leaves the empty string
    }
    return result
}
