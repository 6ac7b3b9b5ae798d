/*
 * An empty class, separate from SessionChecker, which aliases the Java Checker.
 */
package io.unico.sdk.capture

class SessionCheck
