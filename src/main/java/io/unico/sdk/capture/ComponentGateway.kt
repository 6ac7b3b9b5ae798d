package io.unico.sdk.capture

/** The gateway ComponentGatewayProvider gives over the registered [CaptureComponent]. */
interface ComponentGateway
