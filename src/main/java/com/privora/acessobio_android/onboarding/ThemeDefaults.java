package com.privora.acessobio_android.onboarding;

import org.jetbrains.annotations.Nullable;

/**
 * The values of the theme's optional colours when the host gives none.
 */
public final class ThemeDefaults {
    @Nullable
    public static Object getColorProgressBar(IAcessoBioTheme theme) {
        return null;
    }
}
