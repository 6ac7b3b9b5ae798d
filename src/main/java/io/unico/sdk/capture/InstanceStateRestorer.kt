/*
 * Built from an Android Context, and the class declares no members.
 */
package io.unico.sdk.capture

import android.content.Context

class InstanceStateRestorer(context: Context)
