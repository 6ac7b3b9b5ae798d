package com.privora.acessobio_android.onboarding.types

/**
 * The documents the document camera frames; [id] travels in the screen's extras.
 */
enum class DocumentType(val id: Int) {
    CNH(1),
    CNH_FRENTE(2),
    CNH_VERSO(3),
    RG_FRENTE(4),
    RG_VERSO(5),
    CPF(6),
    NONE(7)
}
