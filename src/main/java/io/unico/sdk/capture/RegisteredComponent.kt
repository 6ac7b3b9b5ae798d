package io.unico.sdk.capture

/** A component looked up in the service locator; DrawableListSupplier hands it on as the capture's listeners. */
interface RegisteredComponent : CaptureComponent
