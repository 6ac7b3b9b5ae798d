package io.unico.sdk.capture;

public interface Environment {
    void setDuration(long duration);

    void onError();
}
