package io.unico.internal

/** Which presenter a liveness screen gets ([LivenessPresenterFactory]): the camera session of the SDK. */
enum class PresenterMode { DEFAULT }
