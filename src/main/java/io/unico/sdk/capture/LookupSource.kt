package io.unico.sdk.capture

/** Where a component's configured class is looked up. */
enum class LookupSource { ManifestMetaData, ActivityLocale, CameraLocale }
