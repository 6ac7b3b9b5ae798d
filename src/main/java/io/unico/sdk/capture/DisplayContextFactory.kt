package io.unico.sdk.capture

class DisplayContextFactory
