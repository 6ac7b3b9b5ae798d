package io.unico.sdk.capture;

public interface Environment {
    void start(long timeOut);

    void cancel();
}
