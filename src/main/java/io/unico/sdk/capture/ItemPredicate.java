package io.unico.sdk.capture;

public interface ItemPredicate extends Mapper<Candidate, Boolean> {
}
