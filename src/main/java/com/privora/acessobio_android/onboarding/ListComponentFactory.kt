/*
 * Supplies a new ListComponent holding an empty list on every call.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.ListComponent

internal object ListComponentFactory : Function0<ListComponent> {
    override fun invoke(): ListComponent = ListComponent(emptyList())
}
