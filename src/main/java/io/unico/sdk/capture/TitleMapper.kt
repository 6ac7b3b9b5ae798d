/*
 * Maps every input to the provider's title, ignoring the input's value.
 */
package io.unico.sdk.capture

class TitleMapper(private val title: TitleProvider) :
        ValueMapper<Any?, Any> {

    private fun titleFor(v: Void?): String = title.provideTitle()

    /**
     * The cast to Void? succeeds only for null, so any non-null input throws ClassCastException.
     */
    override fun map(o: Any?): Any =
            titleFor(o as Void?)
}
