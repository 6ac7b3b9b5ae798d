/*
 * Holds one shared SharedComponent per process, built lazily on the first getInstance call and
 * reused after that.
 */
package io.unico.sdk.capture

class SharedComponent private constructor() {
    object Factory {
        private val shared: SharedComponent by lazy { SharedComponent() }

        fun getInstance(): SharedComponent = shared
    }
}
