package io.unico.sdk.capture

/** What finishes a transition: the loader's 17th registration (provided as a BaseComponent), which TransitionProvider reads. */
typealias TransitionFinisher = BaseComponent
