package io.unico.sdk.capture

/** A capture contract (ContentCaptureHelper implements it over a [Service]). */
interface Contract
