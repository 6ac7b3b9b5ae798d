package com.privora.acessobio_android.onboarding

/**
 * The languages of the capture screens; [getType] is the code handed to the session.
 */
enum class LocaleTypes(private val type: String) {
    PT_BR("PT-BR"),
    EN_US("EN-US"),
    ES_MX("ES-MX"),
    ES_ES("ES-ES");

    fun getType(): String = type
}
