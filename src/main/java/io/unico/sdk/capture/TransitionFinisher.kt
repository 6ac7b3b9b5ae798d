package io.unico.sdk.capture

class TransitionFinisher
