/*
 * Exposes session data, text, validation and result creation by passing each call to a service
 * that is resolved on first use and then reused for the life of this instance.
 */
package io.unico.sdk.capture

/**
 * Facade over the capture services, each resolved lazily from [ServiceLocator]
 * after [CaptureModule] has been registered.
 */
class CaptureServices {

    /**
     * Each lazy defers its lookup, so nothing is resolved before the init block has loaded the
     * module; a wrong type from the locator fails the cast on first access.
     */
    private val textProvider: Lazy<TextProvider> = lazy { ServiceLocator.resolve(TextProvider::class) as TextProvider }
    private val defaultTextProvider: Lazy<DefaultTextProvider> = lazy { ServiceLocator.resolve(DefaultTextProvider::class) as DefaultTextProvider }
    private val resultFactory: Lazy<CaptureResultFactory> = lazy { ServiceLocator.resolve(CaptureResultFactory::class) as CaptureResultFactory }
    private val sessionDataProvider: Lazy<SessionDataProvider> = lazy(SessionDataProviderSupplier)
    private val validator: Lazy<SessionValidator> = lazy { ServiceLocator.resolve(SessionValidator::class) as SessionValidator }

    /**
     * Runs after the property initializers, which only build the lazy holders.
     */
    init {
        ServiceLocator.loadModules(listOf(CaptureModule()))
    }

    private fun textProvider(): TextProvider = textProvider.value

    private fun sessionDataProvider(): SessionDataProvider = sessionDataProvider.value

    private fun resultFactory(): CaptureResultFactory = resultFactory.value

    private fun defaultTextProvider(): DefaultTextProvider = defaultTextProvider.value

    private fun validator(): SessionValidator = validator.value

    fun sessionData(): SessionData = sessionDataProvider().sessionData()

    fun defaultText(): String {
        // Forces resolution of the provider before the companion-level text is read; the instance
        // itself is discarded.
        defaultTextProvider()
        return DefaultTextProvider.text()
    }

    fun text(): String {
        return textProvider().text()
    }

    fun isValid(name: String?, target: SessionData?): Boolean {
        return validator().isValid(name, target)
    }

    fun createResult(request: CaptureRequest? = null): CaptureResult {
        return resultFactory().create(request)
    }
}
