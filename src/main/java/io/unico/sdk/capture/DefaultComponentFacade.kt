package io.unico.sdk.capture

/** The [ComponentFacade] ComponentFacadeProvider builds over the registered [CaptureComponent]. */
class DefaultComponentFacade(component: CaptureComponent) : ComponentFacade
