package io.unico.sdk.capture

/**
 * Classe responsável por armazenar dados no decorrer do processo.
 * */
class CaptureEntryStore : CaptureKeyedStore {

    private var entries: MutableList<Pair<String, Any>> = mutableListOf()

    override fun add(key: String, value: Any) {
        this.entries.add(Pair(key, value))
    }

    override fun <T> find(key: String): T? {
        return this.entries.find {
            it.first == key
        }?.second as? T
    }

}
