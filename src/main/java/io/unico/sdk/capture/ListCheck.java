/*
 * Specialises ValueCheck to test a list of CheckItem subtypes, answering Boolean.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface ListCheck extends ValueCheck<List<? extends CheckItem>, Boolean> { }
