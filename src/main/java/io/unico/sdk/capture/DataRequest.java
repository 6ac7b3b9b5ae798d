package io.unico.sdk.capture;

/** The request a DataLoader loads and a DataSource maps. */
public final class DataRequest {}
