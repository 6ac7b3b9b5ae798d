/*
 * Holds the Android Context it is built with, kept private with no members.
 */
package io.unico.sdk.capture

import android.content.Context

class StartedSession(private val context: Context)
