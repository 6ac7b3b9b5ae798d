package io.unico.liveness.sdk.core.model

import java.util.Locale

/** Language of the liveness screens. */
enum class OzLocalizationCode(val locale: Locale) {
    EN(Locale("en")),
    ES(Locale("es")),
    PT(Locale("pt", "BR"))
}
