/*
 * Creates, each time it is invoked, a ContextComponent wrapping the Context passed in at
 * construction.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context

import io.unico.sdk.capture.ContextComponent

internal class UnicoCheckLoaderLoadSdkInjections15(private val context: Context) : Function0<ContextComponent> {
    override fun invoke(): ContextComponent = ContextComponent(context)
}
