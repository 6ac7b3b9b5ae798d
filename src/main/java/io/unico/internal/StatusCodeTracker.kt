/*
 * Collects status codes into an insertion-ordered set and posts the whole set to the event logger
 * after each addition, so each event carries every code seen so far. resolveFile replaces the
 * default output file once any code is recorded.
 */
package io.unico.internal

import android.content.Context
import java.io.File
import java.util.LinkedHashSet

public object StatusCodeTracker {
    
    private val requestedCodes = LinkedHashSet<Int>()
    
    @JvmStatic
    public fun send101() {
        send(101)
    }
    
    @JvmStatic
    public fun send103() {
        send(103)
    }
    
    private fun send200(x: Long, y: Long) {
        send(200)
    }
    
    private fun send201(x: Long, y: Long) {
        send(201)
    }
    
    private fun send203(x: Long, y: Long) {
        send(203)
    }
    
    private fun send204(x: Long, y: Long) {
        send(204)
    }
    
    @JvmStatic
    public fun resolveFile(context: Context, default: File): File {
        // E.g. after send101 the default file is deleted and a new one is created; with no codes
        // the default is returned as is.
        return if (requestedCodes.isNotEmpty()) {
            default.delete()
            OutputFiles.Companion.create(context)
        } else default
    }
    
    @JvmStatic
    public fun send(status: Int) {
        val codes = requestedCodes
        codes.add(status)
        EventLogger.postEvent(
            LogEvent.Type.STATUS_CODES,
            LogEvent.Payload(refID = codes),
            null
        )
    }
}
