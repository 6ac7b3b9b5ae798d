package io.unico.sdk.capture;

import java.util.List;

/**
 * Binds ValueMapper's type parameters to a list of strings and Boolean, adding no members.
 */
public interface UnicoCheckLoaderloadSdkInjections116 extends ValueMapper<List<? extends String>, Boolean> {
}
