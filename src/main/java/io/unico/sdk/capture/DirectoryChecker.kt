package io.unico.sdk.capture

class DirectoryChecker(private val checker: RequestChecker) : Converter<Any?, Any> {

    /**
     * Passes the given [CheckRequest] to the checker and returns its result.
     */
    override fun convert(o: Any?): Any {
        return checker.check(o as CheckRequest)
    }
}
