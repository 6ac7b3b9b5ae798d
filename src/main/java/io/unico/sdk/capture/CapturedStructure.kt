package io.unico.sdk.capture

/** The structure a structure provider gives (AutofillStructureProvider maps it with StructureMapper). */
interface CapturedStructure
