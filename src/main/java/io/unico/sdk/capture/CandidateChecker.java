/*
 * Declares a check on a nullable Candidate plus a nullable last result.
 */
package io.unico.sdk.capture;

import org.jetbrains.annotations.Nullable;

public interface CandidateChecker {
    @Nullable
    Boolean lastResult();

    boolean check(@Nullable Candidate candidate);
}
