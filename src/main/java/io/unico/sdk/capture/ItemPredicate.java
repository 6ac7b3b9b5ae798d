/*
 * Maps a Candidate to a Boolean, so it serves as a test on a single candidate.
 */
package io.unico.sdk.capture;

public interface ItemPredicate extends ValueMapper<Candidate, Boolean> {
}
