/*
 * Passes each type and subject unchanged to the injected EventTracker.
 */
package io.unico.sdk.capture

class MultiWindowForwarder(private val tracker: EventTracker) {
    
    fun forward(type: String, subject: String) {
        tracker.track(type, subject)
    }

}
