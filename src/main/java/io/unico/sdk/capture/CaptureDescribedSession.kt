package io.unico.sdk.capture

import android.content.Context

/**
 * A capture session for a context and the registered [CaptureDescription] (DescribedSessionFactory builds it;
 * CaptureModule registers it). Another type than the [CaptureSession] record.
 */
class CaptureDescribedSession(context: Context, description: CaptureDescription)
