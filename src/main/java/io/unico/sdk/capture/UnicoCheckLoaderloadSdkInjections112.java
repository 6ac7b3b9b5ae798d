/*
 * Binds ValueMapper's type parameters to OriginSettings and kotlin Unit, adding no members.
 */
package io.unico.sdk.capture;

import kotlin.Unit;

public interface UnicoCheckLoaderloadSdkInjections112 extends ValueMapper<OriginSettings, Unit> {
}
