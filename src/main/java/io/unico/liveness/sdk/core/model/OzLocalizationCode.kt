package io.unico.liveness.sdk.core.model

/** Language of the liveness screens. */
enum class OzLocalizationCode { EN, ES, PT }
