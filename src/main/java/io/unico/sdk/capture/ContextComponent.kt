package io.unico.sdk.capture

import android.content.Context

/** The component the loader's injections build around the host's context. */
class ContextComponent(val context: Context)
