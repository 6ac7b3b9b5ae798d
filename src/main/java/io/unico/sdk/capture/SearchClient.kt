/*
 * Loads ServiceModule into ServiceLocator on construction, then lazily resolves one SearchService
 * and forwards each suspend search call to it.
 */
package io.unico.sdk.capture

class SearchClient {

    init {
        ServiceLocator.loadModules(listOf(
            ServiceModule()
        ))
    }

    private val serviceDelegate: SearchService by lazy(SearchServiceFactory)

    private val searchService: SearchService
        get() = serviceDelegate

    suspend fun search(): SearchResult {
        return searchService.search()
    }

}
