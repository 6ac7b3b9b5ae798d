package com.privora.acessobio_android.onboarding;

import org.jetbrains.annotations.Nullable;

/**
 * The host's colours for the capture screens. Each value is a colour resource id, a colour int or
 * a colour string; null keeps the SDK's own colour.
 */
public interface IAcessoBioTheme {
    @Nullable Object getColorBackground();

    @Nullable Object getColorBoxMessage();

    @Nullable Object getColorTextMessage();

    @Nullable Object getColorBackgroundPopupError();

    @Nullable Object getColorTextPopupError();

    @Nullable Object getColorBackgroundButtonPopupError();

    @Nullable Object getColorTextButtonPopupError();

    @Nullable Object getColorBackgroundTakePictureButton();

    @Nullable Object getColorIconTakePictureButton();

    @Nullable Object getColorBackgroundBottomDocument();

    @Nullable Object getColorTextBottomDocument();

    @Nullable Object getColorSilhouetteSuccess();

    @Nullable Object getColorSilhouetteError();

    @Nullable Object getColorSilhouetteNeutral();

    @Nullable
    default Object getColorProgressBar() {
        return ThemeDefaults.getColorProgressBar(this);
    }
}
