/*
 * Declares four static lookups that each take a config data source; every body shown returns null
 * without reading its argument, so callers get null for each value.
 */
package com.privora.acessobio_android.onboarding;

public final class OnboardingConfigKeys {

    public static String getApiUrl(AcessoBioConfigDataSource dataSource) {
        return null;
    }

    public static String getTenantId(AcessoBioConfigDataSource dataSource) {
        return null;
    }

    public static String getAuthToken(AcessoBioConfigDataSource dataSource) {
        return null;
    }

    public static String getLicenseKey(AcessoBioConfigDataSource dataSource) {
        return null;
    }
}
