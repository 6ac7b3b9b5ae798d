/*
 * Extends SdkComponent through its no-argument constructor without adding any members.
 */
package io.unico.sdk.capture

class SdkComponentImpl : SdkComponent()
