/*
 * Keeps the six project values a session needs in final fields, set once by the constructor, with
 * one getter each and no way to change them afterwards. The constructor stores its arguments as
 * given, with no checks of its own.
 */
package com.privora.acessobio_android.onboarding.models;

import org.jetbrains.annotations.NotNull;

/**
 * The project settings the session starts from, read from a config file or a data source.
 */
public final class AcessoBioConfig {
    private final String projectNumber;
    private final String projectId;
    private final String mobileSdkAppId;
    private final String bundleIdentifier;
    private final String hostInfo;
    private final String hostKey;

    /**
     * AcessoBioConfigDataSource and AcessoBioConfigJson leave several of these values nullable, so
     * a caller building this class from either one has to turn each null into a String first.
     */
    public AcessoBioConfig(@NotNull String projectNumber, @NotNull String projectId, @NotNull String mobileSdkAppId,
                           @NotNull String bundleIdentifier, @NotNull String hostInfo, @NotNull String hostKey) {
        this.projectNumber = projectNumber;
        this.projectId = projectId;
        this.mobileSdkAppId = mobileSdkAppId;
        this.bundleIdentifier = bundleIdentifier;
        this.hostInfo = hostInfo;
        this.hostKey = hostKey;
    }

    @NotNull
    public String getProjectNumber() {
        return projectNumber;
    }

    @NotNull
    public String getProjectId() {
        return projectId;
    }

    @NotNull
    public String getMobileSdkAppId() {
        return mobileSdkAppId;
    }

    @NotNull
    public String getBundleIdentifier() {
        return bundleIdentifier;
    }

    @NotNull
    public String getHostInfo() {
        return hostInfo;
    }

    @NotNull
    public String getHostKey() {
        return hostKey;
    }
}
