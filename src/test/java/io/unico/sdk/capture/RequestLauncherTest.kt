package io.unico.sdk.capture

import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

/** RequestLauncher sends a request and tells its callback whether it went through, or why not. */
class RequestLauncherTest {
    private fun launch(outcome: Outcome<Any?>): List<String> {
        val told = mutableListOf<String>()
        val repository = object : RequestRepository {
            override suspend fun send(reason: String): Outcome<Any?> = outcome.also { told += "sent $reason" }
        }
        val callback = object : RequestCallback {
            override fun onSuccess() { told += "success" }
            override fun onError(error: Any) { told += "error $error" }
        }
        RequestLauncher(repository, Dispatchers.Unconfined, Dispatchers.Unconfined).execute(null, callback)
        return told
    }

    @Test
    fun reportsSuccessAndFailure() {
        assertEquals(listOf("sent ", "success"), launch(Outcome.Success(1)))
        assertEquals(listOf("sent ", "error refused"), launch(Outcome.Failure("refused")))
    }
}
