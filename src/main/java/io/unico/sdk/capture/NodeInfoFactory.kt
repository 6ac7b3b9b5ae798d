package io.unico.sdk.capture

/** Builds the node info of captured content (ContentCaptureHolder is one; ContentCaptureSource takes one). */
interface NodeInfoFactory
