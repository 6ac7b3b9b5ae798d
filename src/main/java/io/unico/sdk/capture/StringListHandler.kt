package io.unico.sdk.capture

/** Takes a list of strings (ListCallbackAdapter stores it); answers whether it was handled. */
fun interface StringListHandler {
    fun execute(input: List<String>): Boolean
}
