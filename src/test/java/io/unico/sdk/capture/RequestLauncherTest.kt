/*
 * Each run builds a repository, a callback and a UI dispatcher that all log into one list, so the
 * log shows the order of events: sending, switching to the UI dispatcher, then the callback.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

/** RequestLauncher sends a request and tells its callback, on the UI dispatcher, whether it went through, or why not. */
class RequestLauncherTest {
    private fun launch(outcome: Outcome<Any?>): List<String> {
        val told = mutableListOf<String>()
        val repository = object : RequestRepository {
            // The reason is logged as empty because execute is given null, and the expected "sent
            // " entry relies on that.
            override suspend fun send(reason: String): Outcome<Any?> = outcome.also { told += "sent $reason" }
        }
        val callback = object : RequestCallback {
            override fun onSuccess() { told += "success" }
            override fun onError(error: Any) { told += "error $error" }
        }
        val ui = object : CoroutineDispatcher() {
            // Runs each block at once on the calling thread after logging, so no real main thread
            // is needed.
            override fun dispatch(context: kotlin.coroutines.CoroutineContext, block: Runnable) { told += "on ui"; block.run() }
        }
        // With Dispatchers.Unconfined as the work dispatcher, everything has finished by the time
        // execute returns, which lets the log be read straight away.
        RequestLauncher(repository, ui, Dispatchers.Unconfined).execute(null, callback)
        return told
    }

    @Test
    fun reportsSuccessAndFailure() {
        assertEquals(listOf("sent ", "on ui", "success"), launch(Outcome.Success(1)))
        // A Failure's value reaches onError unchanged.
        assertEquals(listOf("sent ", "on ui", "error refused"), launch(Outcome.Failure("refused")))
    }
}
