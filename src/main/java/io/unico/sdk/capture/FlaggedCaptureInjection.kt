package io.unico.sdk.capture

class FlaggedCaptureInjection
