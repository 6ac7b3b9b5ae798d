/*
 * Fixes Operation's two type arguments to Metric and Boolean.
 */
package io.unico.sdk.capture;

public interface MetricValidator extends Operation<Metric, Boolean> {
}
