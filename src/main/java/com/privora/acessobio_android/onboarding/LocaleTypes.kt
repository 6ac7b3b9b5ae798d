package com.privora.acessobio_android.onboarding

/**
 * The languages of the capture screens.
 */
enum class LocaleTypes {
    ES_MX
}
