package br.com.brilerel.haven.deviceprofiling.enums;

import java.util.Locale;

/**
 * The profiling server of each environment. Its address and key come from settings (system
 * properties {@code haven.<env>.url} and {@code haven.<env>.key}, env = prod or uat); unset, the
 * calls fail as an unreachable server would.
 */
public final class EnumHandler {
    public static EnvTypes handleEnvrioment(EnvTypes envType) {
        return envType == null ? EnvTypes.PROD : envType;
    }

    public static String handleInitURI(EnvTypes envType) {
        return setting(envType, "url") + "init";
    }

    public static String handleEventURI(EnvTypes envType) {
        return setting(envType, "url") + "event";
    }

    public static String handleHSEKey(EnvTypes envType) {
        return setting(envType, "key");
    }

    private static String setting(EnvTypes envType, String name) {
        return System.getProperty("haven." + handleEnvrioment(envType).name().toLowerCase(Locale.ROOT) + "." + name, "");
    }
}
