package io.unico.sdk.capture;

/**
 * Raw-typed specialization of {@link Transformer}.
 */
public interface ObjectTransformer extends Transformer {
}
