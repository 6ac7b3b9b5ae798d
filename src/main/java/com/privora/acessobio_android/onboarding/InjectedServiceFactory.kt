/*
 * Public singleton callable as () -> InjectedService; each call returns a new
 * DefaultInjectedService.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.DefaultInjectedService
import io.unico.sdk.capture.InjectedService

object InjectedServiceFactory : () -> InjectedService {
    override operator fun invoke(): InjectedService {
        return DefaultInjectedService()
    }
}
