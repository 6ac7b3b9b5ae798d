package io.unico.sdk.capture

/** A step of the three lists a StepLists holds. */
interface Step
