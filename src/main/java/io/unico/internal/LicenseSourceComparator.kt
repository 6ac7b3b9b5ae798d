/*
 * Sorts LicenseAssetId instances after all other items, since false compares before true.
 */
package io.unico.internal

import io.unico.liveness.sdk.security.LicenseSource

class LicenseSourceComparator<T> : Comparator<T> {

  override fun compare(o1: T, o2: T): Int {
    return compareValues(o1 is LicenseSource.LicenseAssetId, o2 is LicenseSource.LicenseAssetId)
  }
}
