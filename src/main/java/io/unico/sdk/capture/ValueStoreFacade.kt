package io.unico.sdk.capture

class ValueStoreFacade(
    private val pictureInPicture: StringLookup,
    private val multiWindow: StringValueWriter,
    private val shortcuts: StringValueReader,
    private val directAction: AuxiliaryStore,
    private val pipParams: ValueWriter,
    private val windowModeChanged: ValueReader
) {
    fun dispatch(key: String, value: String) {
        multiWindow.write(key, value)
    }

    fun get(key: String, value: String): String? = shortcuts.read(key, value)

    fun setParams(key: String, value: Any) {
        pipParams.put(key, value)
    }

    fun <T> get(key: String): T? = windowModeChanged.read(key)

    fun action(action: String): String? = pictureInPicture.find(action)
}
