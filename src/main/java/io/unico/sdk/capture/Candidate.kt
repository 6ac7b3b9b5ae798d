package io.unico.sdk.capture

/** What a CandidateChecker / ItemPredicate checks. */
interface Candidate
