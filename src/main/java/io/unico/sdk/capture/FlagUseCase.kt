/*
 * A use case reporting whether the flag source is set; its argument is ignored.
 */
package io.unico.sdk.capture

class FlagUseCase(private val target: FlagSource) : UseCase<Void?, Boolean> {
    override fun execute(args: Void?) = target.isSet()
}
