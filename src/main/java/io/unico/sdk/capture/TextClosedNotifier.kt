/*
 * For non-null captured text, sends a user-closed-manually event with that text to each listener
 * returned by flush(), then returns true. Null text returns null.
 */
package io.unico.sdk.capture

internal class TextClosedNotifier(private val listenerList: ListenerRegistry) : TimeoutCallback {

    override fun notifyTextClosed(text: CapturedText?) = text?.let {
        listenerList.flush().forEach {
            it.onEvent(CallbackType.USER_CLOSED_MANUALLY.value(), text)
        }
        true
    }
}
