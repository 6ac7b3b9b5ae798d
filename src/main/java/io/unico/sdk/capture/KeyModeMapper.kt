/*
 * Turns an integer flag into a KeyMode, mostly a fixed value, and asks the injected source only
 * when the flag is -1.
 */
package io.unico.sdk.capture

class KeyModeMapper(private val source: KeyModeSource) {

    fun keyMode(flag: Int): KeyMode {
        return when (flag) {
            3 -> modeOf(37)
            4 -> modeOf(73)
            5 -> modeOf(74)
            6 -> modeOf(71)
            7 -> modeOf(40)
            8 -> modeOf(72)
            // Flags 8, 9 and 10 all give Fixed(72); any unlisted flag, such as 11, gives
            // Fixed(70).
            9 -> modeOf(72)
            10 -> modeOf(72)
            12 -> modeOf(75)
            13 -> modeOf(41)
            -1 -> source.defaultMode()
            else -> modeOf(70)
        }
    }

    private fun modeOf(value: Int) = KeyMode.Fixed(value)
}
