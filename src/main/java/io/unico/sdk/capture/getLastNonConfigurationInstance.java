package io.unico.sdk.capture;

/** A use case from P to R that bindService and clearWallpaper fix; none of its members is called in the tree. */
public interface getLastNonConfigurationInstance<P, R> {
}
