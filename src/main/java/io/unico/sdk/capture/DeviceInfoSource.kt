package io.unico.sdk.capture

/** Reports the five device values DeviceEnvironmentCollector puts in a [DeviceEnvironment] beside its own. */
interface DeviceInfoSource {
    fun firstValue(): Any?

    fun secondValue(): Any?

    fun thirdValue(): Any?

    fun fourthValue(): Any?

    fun fifthValue(): Any?
}
