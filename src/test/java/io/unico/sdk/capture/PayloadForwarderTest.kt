package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** A PayloadForwarder hands an event payload to every listener; any other event it leaves unhandled. */
// No file in the tree builds a PayloadForwarder, so the test builds it.
class PayloadForwarderTest {
    @Test
    fun anEventPayloadReachesTheListenersAndAnyOtherEventIsLeftUnhandled() {
        val heard = mutableListOf<Pair<String, Any?>>()
        val forwarder = PayloadForwarder(object : ListenerRegistry {
            override fun listeners() = listOf(ListenerRegistry.Listener { key, value -> heard += key to value })
            override fun flush() = listeners()
            override fun isEnabled() = true
        })
        val payload = EventPayload(InjectionEvent.LOADED, null)
        assertEquals(true, forwarder.handle(payload))
        assertNull(forwarder.handle(PayloadRequest("{}")))
        assertEquals(listOf<Pair<String, Any?>>("PAYLOAD" to payload), heard)
    }
}
