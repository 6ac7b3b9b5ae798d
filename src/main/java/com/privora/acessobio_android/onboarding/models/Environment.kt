/*
 * The backend choices that the builder's setEnvironment takes.
 */
package com.privora.acessobio_android.onboarding.models

enum class Environment {
    PROD,
    UAT,
    DEV
}
