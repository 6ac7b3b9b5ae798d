package io.unico.sdk.capture

/** The component gateway built on the registered [CaptureComponent] (ComponentGatewayProvider). */
class DefaultComponentGateway(component: CaptureComponent) : ComponentGateway
