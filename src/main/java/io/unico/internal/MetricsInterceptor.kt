/*
 * Reports every OkHttp call to MetricsReporter. Before proceeding it sends a REQUEST event with
 * the URL, method, a header value and, for one content type only, the request body. Afterwards it
 * sends a RESPONSE event with the status code and the response parsed as JSON, and reports HTTP
 * failures and thrown exceptions as errors. All reporting depends on a URL suffix check, and body
 * capture is skipped when matchesAllowedSuffix holds. The call's own response or exception is
 * passed on unchanged.
 */
package io.unico.internal

import com.google.gson.JsonParser
import io.unico.internal.EventLogger as MetricsReporter
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

internal class MetricsInterceptor:Interceptor{

    /**
    An interceptor that sends an event for every OkHttp request it intercepts and for its response.

    Request and response bodies are not captured for URLs that end with one of [allowedSuffixes].
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest:Request = chain.request()
        val baseUrl = originRequest.url
        val permitMetricsHeader=("").intern()
        // Null when the header is absent; sent as isAuthenticated in every event and error report.
        val shouldSendMetric = originRequest.header(permitMetricsHeader)
        val originalUrl=baseUrl.toString()
        val runningTests=("").intern()
        // Gates every event, error report and log call below; the call itself proceeds either way.
        val isInTest=!originalUrl.endsWith(runningTests)
        val isInUserList = matchesAllowedSuffix(baseUrl.toString())
        if (isInTest){
            val baseUrlWithoutPath=baseUrl.toString()
            val method=originRequest.method
            val requestBody=originRequest.body
            val anyVal = requestBody?.contentType()
            val jsonString = ("").intern()
            val capturedBody = if (anyVal ==jsonString.toMediaType() && !isInUserList){
                runCatching {
                    // Copies the body into a throwaway buffer; any failure while writing or
                    // decoding becomes a null body instead of failing the call.
                    Buffer().use { buffer ->
                        originRequest.body?.writeTo(buffer)
                        buffer.readUtf8().also{
                            buffer.clear()
                        }
                    }
                }.getOrNull()
            } else null
            MetricsReporter.sendEvent(
                LogEvent.EventType.REQUEST,
                LogEvent.UserAuthMetadata(
                    path = baseUrlWithoutPath,
                    httpMethod = method,
                    isAuthenticated = shouldSendMetric,
                    dataExchanged = capturedBody
                )
            )
        }

        // Wrapping proceed lets a thrown exception be reported before it is rethrown at the
        // return.
        val responseResult = runCatching { chain.proceed(originRequest) }
        if (responseResult.isSuccess){
            val response = responseResult.getOrThrow()
            if (isInTest){
                // peekBody copies without consuming, so the caller can still read the body; a
                // 10,000-byte body yields only its first 8096 bytes, which may then fail to parse.
                val responseBody = response.peekBody(8096).string()
                val parsedBody = if (!isInUserList){
                    runCatching {
                        // Non-JSON or truncated text gives a null parsedBody rather than an
                        // exception.
                        JsonParser.parseString(responseBody)
                    }.getOrNull()
                }
                else null
                val statusCode = response.code
                MetricsReporter.sendEvent(
                    LogEvent.EventType.RESPONSE,
                    LogEvent.UserAuthMetadata(
                        statusCode = statusCode,
                        isAuthenticated = shouldSendMetric,
                        responseData = parsedBody
                    )
                )

                if (!response.isSuccessful){
                    // Null when parsedBody is null or not an object, the field is missing, or the
                    // value is not numeric.
                    val structuredErrorMessage = runCatching {
                        parsedBody?.asJsonObject?.run {
                            get(("").intern())
                        }?.asInt
                    }.getOrNull()
                    MetricsReporter.reportError(
                        responseBody,
                        LogEvent.UserAuthMetadata.ErrorDetails(shouldSendMetric, structuredErrorMessage, parsedBody, response.code)
                    )
                    MetricsReporter.log(
                        ("").intern(),
                        ("").intern()+baseUrl.toString() +("").intern()+responseBody
                    )
                }
            }
        }
        // Non-null only when proceed threw, so this never overlaps the response branch.
        val exception = responseResult.exceptionOrNull()
        if (exception != null && isInTest){
            MetricsReporter.reportError(
                exception.message,
                LogEvent.UserAuthMetadata.ErrorDetails(shouldSendMetric)
            )
            MetricsReporter.log(
                ("").intern(),
                ("").intern()+baseUrl.toString() +("").intern()+ exception.message
            )
        }
        // Returns the response or rethrows the exception caught from proceed.
        return responseResult.getOrThrow()
    }

    companion object{
        private val allowedSuffixes = setOf(("").intern(), ("").intern(), ("").intern())

        /**
         * Returns whether the [url] ends with a suffix in [allowedSuffixes]
         */
        fun matchesAllowedSuffix(url:String):Boolean{
            // An empty set yields false.
            return if (allowedSuffixes.isNotEmpty()){
                allowedSuffixes.any {url.endsWith(it) }
            }else{
                false
            }
        }
    }
}
