/*
 * Decides whether a component class is configured for this package or whether the system default
 * applies. resolve decodes the config's encoded names into componentNames, then checks them
 * against one of three sources: manifest meta-data keys, declared activities or declared
 * providers, all read from PackageManager. The first decoded name that matches gives a Configured
 * result with its class; if none matches, the result is SystemDefault with a null class.
 * componentNames is state shared between calls, so the private helpers see only the names from the
 * latest resolve call.
 */
package io.unico.sdk.capture

import android.content.pm.ComponentInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import io.unico.sdk.capture.ComponentClassLookup as ComponentLookup

class ComponentResolver(
        private val manifestValueDecoder: ValueDecoder,
        private val packageManager: PackageManager,
        private val packageName: String
) : ComponentLookup {

    /**
     * This stays null until resolve runs; while it is null, the helpers loop over nothing and
     * report no match.
     */
    private var componentNames: List<String>? = null

    /**
     * Names that the decoder returns null for are dropped, so the list can be shorter than the
     * encoded input.
     */
    private fun decodeAll(names: List<String>) = names.map {
        manifestValueDecoder.decode(DecodeRequest(it, DecodeMode.COMPONENT_NAME))
    }.filterNotNull()

    private fun getPackageInfoFlags(flags: Int): PackageInfo = packageManager.getPackageInfo(packageName, flags)

    /**
     * Names are checked in decoded order against the application's meta-data keys, and the first
     * key present wins. A null meta-data bundle counts as no match.
     */
    private fun metaDataResult(): LookupResult {
        componentNames?.forEach {
            if (getPackageInfoFlags(PackageManager.GET_META_DATA).applicationInfo!!.metaData?.containsKey(it) == true)
                return LookupResult(
                        LookupSource.ManifestMetaData,
                        LookupType.Configured,
                        it.asClass()
                )
        }
        return LookupResult(
                LookupSource.ManifestMetaData,
                LookupType.SystemDefault,
                null
        )
    }

    /**
     * ActivityLocale reads declared activities. Any other source reads declared providers, where a
     * null provider array becomes an empty list.
     */
    private fun components(locale: LookupSource): List<ComponentInfo> {
        return if (locale == LookupSource.ActivityLocale) {
            getPackageInfoFlags(PackageManager.GET_ACTIVITIES).activities!!.asList()
        } else {
            getPackageInfoFlags(PackageManager.GET_PROVIDERS).providers?.asList().orEmpty()
        }
    }

    override fun resolve(source: LookupConfig): LookupResult {
        componentNames = decodeAll(source.encodedNames())
        val locale = source.lookupSource()
        return when (locale) {
            LookupSource.ManifestMetaData -> metaDataResult()
            // Both locale branches pass the source on unchanged, so the result reports
            // ActivityLocale or CameraLocale as its source.
            LookupSource.ActivityLocale -> resolveLocale(source.lookupSource())
            LookupSource.CameraLocale -> resolveLocale(source.lookupSource())
        }
    }

    /**
     * The outer loop sets priority: the earliest decoded name that equals any component name is
     * returned. For example, names [A, B] against components [B, A] return A.
     */
    private fun findMatchingName(components: List<ComponentInfo>): String? {
        componentNames?.forEach {
            for (component in components) {
                return if (component.name == it) component.name
                else continue
            }
        }

        return null
    }

    private fun resolveLocale(locale: LookupSource): LookupResult {
        val name = findMatchingName(components(locale))
        // A blank matched name is treated the same as no match.
        return if (name == null || name.isBlank()) {
            LookupResult(
                    locale,
                    LookupType.SystemDefault,
                    null
            )
        } else {
            LookupResult(
                    locale,
                    LookupType.Configured,
                    name.asClass()
            )
        }
    }
}
