package io.unico.sdk.capture

class FocusablesProvider
