package io.unico.sdk.capture

/** An entry of the three lists a deleteFile holds. */
interface getPackageResourcePath
