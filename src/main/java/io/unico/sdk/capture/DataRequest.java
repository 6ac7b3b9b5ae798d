package io.unico.sdk.capture;

/** The request a DataSource maps. */
public final class DataRequest {}
