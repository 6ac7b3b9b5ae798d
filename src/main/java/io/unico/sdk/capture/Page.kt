/*
 * A class with no constructor parameters and no members, which PageSource lists.
 */
package io.unico.sdk.capture

class Page
