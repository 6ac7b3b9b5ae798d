package com.privora.acessobio_android.onboarding

/**
 * The languages of the capture screens; [type] is the code handed to the session.
 */
enum class LocaleTypes(val type: String) {
    PT_BR("PT-BR"),
    EN_US("EN-US"),
    ES_MX("ES-MX"),
    ES_ES("ES-ES")
}
