/*
 * Returns a new ExplicitStyle on every call, serving as ProviderRegistry's ExplicitStyle factory.
 */
package io.unico.sdk.capture

internal object ExplicitStyleFactory : () -> ExplicitStyle {
    override fun invoke(): ExplicitStyle = ExplicitStyle()
}
