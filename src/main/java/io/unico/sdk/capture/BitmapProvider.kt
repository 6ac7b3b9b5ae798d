package io.unico.sdk.capture

class BitmapProvider
