/*
 * Implements the onboarding package's IAcessoBioTheme, not this package's interface of the same
 * name, and supplies no custom colours. getColorProgressBar delegates to ThemeDefaults with this
 * instance, while the other fourteen colour getters return null. All getters are typed Object, so
 * callers receive either null or whatever ThemeDefaults produces.
 */
package io.unico.sdk.capture;

import com.privora.acessobio_android.onboarding.ThemeDefaults;

import org.jetbrains.annotations.Nullable;

public final class UnicoCheckCamera implements com.privora.acessobio_android.onboarding.IAcessoBioTheme {

    @Override
    @Nullable
    public Object getColorBackground() {
        return null;
    }

    @Override
    public Object getColorProgressBar() {
        // Passing this lets the default be computed for this theme instance; unlike the other
        // getters, this one is not marked @Nullable.
        return ThemeDefaults.getColorProgressBar(this);
    }

    @Override
    @Nullable
    public Object getColorSilhouetteNeutral() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorIconTakePictureButton() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorSilhouetteSuccess() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorBackgroundTakePictureButton() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorSilhouetteError() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorBoxMessage() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorBackgroundBottomDocument() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorTextBottomDocument() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorBackgroundPopupError() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorTextPopupError() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorBackgroundButtonPopupError() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorTextButtonPopupError() {
        return null;
    }

    @Override
    @Nullable
    public Object getColorTextMessage() {
        return null;
    }
}
