package io.unico.sdk.capture

/** Fluent builder for a request; every setter returns the builder itself. */
public interface RequestBuilder {
    public fun emptyBody(): RequestBuilder

    public fun baseUrl(url: String): RequestBuilder

    public fun headers(map: Map<String, String>): RequestBuilder

    public fun method(value: HttpMethod): RequestBuilder

    public fun path(key: String): RequestBuilder

    public suspend fun <T> execute(type: Class<T>): ApiResult<T>

    public fun body(
        target: Any,
        contentType: ContentType = ContentType.DEFAULT,
    ): RequestBuilder
}
