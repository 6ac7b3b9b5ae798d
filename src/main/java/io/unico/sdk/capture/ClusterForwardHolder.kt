/*
 * Holds at most one CaptureItem in memory: set replaces it, clear drops it, and get returns null
 * until set is called.
 */
package io.unico.sdk.capture

class ClusterForwardHolder : CaptureItemHolder {
    private var current: CaptureItem? = null
    override fun get(): CaptureItem? {
        return current
    }

    override fun set(item: CaptureItem) {
        this.current = item
    }

    override fun clear() {
        this.current = null
    }
}
