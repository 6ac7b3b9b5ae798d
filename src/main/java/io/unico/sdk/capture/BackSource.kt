package io.unico.sdk.capture

/** One of the sources ContentCaptureSession is built on. */
interface BackSource
