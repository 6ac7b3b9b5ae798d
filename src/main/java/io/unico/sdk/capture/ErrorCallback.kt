package io.unico.sdk.capture

/** Told the error message when a capture cannot go on (UnicoCheckLoaderloadSdkInjectionsHandler): the first commit's single-value [Callback] (invoke(String?)). */
typealias ErrorCallback = Callback
