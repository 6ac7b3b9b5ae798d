package io.unico.sdk.capture

import com.privora.acessobio_android.AcessoBioListener

/** The messages AcessoBio refuses a start with; [contextNotListener] is the one for a context that is not an [AcessoBioListener]. */
object StartRefusals {

    @JvmField
    val contextNotListener = Refusal(AcessoBioListener::class.java.name)

    class Refusal(private val missingType: String) {
        fun onErrorAcessoBio(): String = missingType
    }
}
