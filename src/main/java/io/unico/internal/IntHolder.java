package io.unico.internal;

public class IntHolder {
    public int value;
}
