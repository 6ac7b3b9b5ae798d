/*
 * Fixes Operation's two type arguments to Snapshot and Boolean.
 */
package io.unico.sdk.capture;

public interface SnapshotValidator extends Operation<Snapshot, Boolean> {
}
