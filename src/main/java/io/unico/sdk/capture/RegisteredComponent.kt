package io.unico.sdk.capture

/** A component registered with the service locator; DrawableListSupplier hands it on as the capture's listeners. */
interface RegisteredComponent : CaptureComponent
