/*
 * Declares the operations a capture flow controller must offer: lifecycle calls (start, refresh,
 * release, close), position, timing and timeout updates, activation, image saving, host and
 * registration checks, configuration, and style, color and text accessors. It holds no state
 * itself, and nothing here fixes an order of calls.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controller contract for the capture flow.
 */
public interface Controller {

    void release();
    void setPosition(int position);
    void updateTimings(long document, long item, long touchedItem);
    void close();
    void report(int position, @NotNull String simpleName);
    void refresh();

    void start();

    void setActive(@Nullable Boolean closeCamera, @NotNull ActivationState active);

    boolean saveImage(@NotNull String bioId, @NotNull String imagePath);

    boolean checkHost(@NotNull HostKey automation);

    void setTimeout(long value);

    void configure(@NotNull ControllerConfig config);

    /**
     * Returns a nullable Boolean, so callers must treat null as a third outcome besides true and
     * false.
     */
    @Nullable Boolean isRegistered(@NotNull Attribution deviceId, @NotNull String serialNumber);

    @Nullable String getPrimaryText();
    @Nullable Boolean isPrimaryEnabled();

    void applyStyle(@NotNull final StyleAttributes referralCode);
    void applyColor(@NotNull final ColorSetting preFillData);
    @Nullable String getSecondaryText();
    /**
     * Both the description and the model may be null, and so may the result.
     */
    @Nullable String describe(boolean isFrontend, @Nullable String description, @Nullable DisplayModel model);
    void onRequestPermissionsResult();
    @Nullable Boolean isSecondaryEnabled();

}
