package io.unico.sdk.capture;

/** What FaceInferenceApi.inferFace answers. */
public final class FaceInferenceResult {}
