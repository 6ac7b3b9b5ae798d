package io.unico.sdk.capture

/** The API's answer to a face inference request (SessionApi.inferFace); no field of it is read in the tree. */
class FaceInferenceResponse
