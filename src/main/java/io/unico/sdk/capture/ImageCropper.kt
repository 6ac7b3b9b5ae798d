package io.unico.sdk.capture

/** The cropper [CaptureBridge.render] hands to its delegate. */
interface ImageCropper
