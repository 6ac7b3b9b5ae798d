package io.unico.sdk.capture

/** The [CanvasUnlocker] UnlockCanvasProvider builds from the style, the list, the [AttributeStore] and the [AttributeResolver] it finds. */
class CanvasController(
    style: StyleConfig,
    list: List<*>,
    store: AttributeStore,
    resolver: AttributeResolver,
) : CanvasUnlocker
