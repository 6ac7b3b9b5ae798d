package io.unico.sdk.capture

/** The capture's mapper, registered by CaptureModule through CaptureMapperFactory. */
class CaptureMapper
