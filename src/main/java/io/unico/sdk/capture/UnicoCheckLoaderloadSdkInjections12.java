package io.unico.sdk.capture;

import java.util.Map;

/**
 * Fixes ValueProvider's type parameter to a String-keyed map, adding no members.
 */
public interface UnicoCheckLoaderloadSdkInjections12 extends ValueProvider<Map<String, ? extends Object>> {
}
