package io.unico.sdk.capture

class PredicateAdapter(private val predicate: ItemPredicate) : Mapper {

    private fun test(item: CaptureItem?): Boolean {
        return predicate.test(item)
    }

    override fun map(input: Any?): Any {
        return test(input as CaptureItem?)
    }

}
