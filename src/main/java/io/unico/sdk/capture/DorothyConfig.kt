/*
 * Keeps the liveness flow's settings behind getters; the SDK key has no getter of its own and can
 * be read only through dispatch.
 */
package io.unico.sdk.capture

/** What DorothyActivity's liveness flow is started with. */
class DorothyConfig(
    private val retryColors: DorothyRetryColors?,
    private val actions: List<String>?,
    private val maxAttempts: Int,
    private val sdkKey: String,
    private val providerUiTexts: ProviderUiTexts
) {
    fun retryColors(): DorothyRetryColors? = retryColors

    fun actions(): List<String>? = actions

    fun maxAttempts(): Int = maxAttempts

    fun providerUiTexts(): ProviderUiTexts = providerUiTexts

    /**
     * dispatch ignores every argument but args[0], which must be a DorothyConfig or the cast
     * throws.
     */
    companion object {
        // The SDK key of args[0].
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? = (args[0] as DorothyConfig).sdkKey
    }
}
