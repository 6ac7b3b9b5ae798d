/*
 * A generic class over any T, with no members or constructor parameters.
 */
package io.unico.sdk.capture

class TaskResult<T>
