package com.privora.acessobio_android.onboarding.models;

import org.jetbrains.annotations.NotNull;

/**
 * The project settings the session starts from, read from a config file or a data source.
 */
public final class AcessoBioConfig {
    private final String bundleIdentifier;
    private final String hostInfo;

    public AcessoBioConfig(@NotNull String projectNumber, @NotNull String projectId, @NotNull String mobileSdkAppId,
                           @NotNull String bundleIdentifier, @NotNull String hostInfo, @NotNull String hostKey) {
        this.bundleIdentifier = bundleIdentifier;
        this.hostInfo = hostInfo;
    }

    @NotNull
    public String getBundleIdentifier() {
        return bundleIdentifier;
    }

    @NotNull
    public String getHostInfo() {
        return hostInfo;
    }
}
