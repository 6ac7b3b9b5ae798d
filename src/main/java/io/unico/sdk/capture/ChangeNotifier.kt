package io.unico.sdk.capture

/** Tells of a change: DeviceFlagsMonitor hands its [Listener] to the platform's notifier, which calls it with the value before and after. */
interface ChangeNotifier {
    fun interface Listener {
        fun onChanged(first: Any?, second: Any?)
    }
}
