package io.unico.sdk.capture

/** The liveness media as the capture's result carries it: the best-shot photo and each video, base64-encoded. */
class MediaPayload(val photo: String, val videos: Map<String, Map<String, String>>) : CapturePayload
