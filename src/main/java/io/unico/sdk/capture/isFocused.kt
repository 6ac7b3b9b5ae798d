package io.unico.sdk.capture

/**
 * What the [autofill] use case takes; setAccessibilityTraversalBefore (left out) reads its two parts,
 * an isScrollContainer and a getAccessibilityTraversalAfter, which no other file names.
 */
interface isFocused
