package io.unico.sdk.capture

import android.content.Context

/** The capture's referrer for a host context, as ReferrerProvider builds it. */
class ContextReferrer(context: Context) : CaptureComponents.Referrer
