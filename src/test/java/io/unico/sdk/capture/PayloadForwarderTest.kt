package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** A PayloadForwarder hands an event payload to every listener; any other event it (like the details and flag forwarders and the list collector beside it) leaves unhandled. */
// No file in the tree builds these handlers, so the test builds them.
class PayloadForwarderTest {
    @Test
    fun anEventPayloadReachesTheListenersAndAnyOtherEventIsLeftUnhandled() {
        val heard = mutableListOf<Pair<String, Any?>>()
        val registry = object : ListenerRegistry {
            override fun listeners() = listOf(ListenerRegistry.Listener { key, value -> heard += key to value })
            override fun flush() = listeners()
            override fun isEnabled() = true
        }
        val forwarder = PayloadForwarder(registry)
        val payload = EventPayload(InjectionEvent.LOADED, null)
        assertEquals(true, forwarder.handle(payload))
        assertNull(forwarder.handle(PayloadRequest("{}")))
        assertNull(DetailsForwarder(registry).handle(payload))
        assertNull(FlagForwarder(registry).handle(payload))
        assertNull(ListCollector(object : StoreProvider { override fun stores() = emptyList<Store>() }).handle(payload))
        assertEquals(listOf<Pair<String, Any?>>("PAYLOAD" to payload), heard)
    }
}
