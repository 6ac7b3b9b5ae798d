package io.unico.sdk.capture

import android.content.Context

class InstanceStateRestorer(private val context: Context)
