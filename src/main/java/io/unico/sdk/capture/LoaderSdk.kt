package io.unico.sdk.capture

class LoaderSdk
