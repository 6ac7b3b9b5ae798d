package io.unico.sdk.capture

/** The [CanvasUnlocker] UnlockCanvasProvider builds from the style, the list, the [AttributeStore] and the [AttributeResolver] it finds. */
class CanvasController(
    private val style: StyleConfig,
    private val list: List<*>,
    private val store: AttributeStore,
    private val resolver: AttributeResolver,
) : CanvasUnlocker
