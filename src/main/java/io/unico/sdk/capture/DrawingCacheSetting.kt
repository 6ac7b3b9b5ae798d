package io.unico.sdk.capture

class DrawingCacheSetting
