/*
 * Adapts an ItemPredicate to the ValueMapper interface by casting each input to CaptureItem.
 */
package io.unico.sdk.capture

class PredicateAdapter(private val predicate: ItemPredicate) : ValueMapper<Any?, Any> {

    private fun test(item: CaptureItem?): Boolean {
        return predicate.map(item)
    }

    override fun map(input: Any?): Any {
        // The cast throws ClassCastException for non-CaptureItem input; the Boolean result is
        // boxed.
        return test(input as CaptureItem?)
    }

}
