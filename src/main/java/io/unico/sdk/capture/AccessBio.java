/*
 * Returns the SDK name held by the shared SdkNameProvider singleton.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;

public final class AccessBio {
    @NotNull
    public static String getAccessBioName() {
        return SdkNameProvider.Holder.INSTANCE.getName();
    }
}
