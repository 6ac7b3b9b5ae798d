package io.unico.internal

import android.graphics.Bitmap
import androidx.annotation.StringRes

/** What an [ActionTracker] finds in the camera frames of one liveness action. */
sealed class DetectionResult {
    /** The frame was not looked at. */
    object Skipped : DetectionResult()

    /** The user is asked to do something: [title] and [subtitle] are string resources. */
    data class Hint(@StringRes val title: Int, @StringRes val subtitle: Int? = null) : DetectionResult()

    object NoFace : DetectionResult()

    /** A face is there, the action is not done yet. */
    object Intermediate : DetectionResult()

    /** The face is not where it should be; [reason] says why, when known. */
    data class NotCentered(val reason: Reason? = null) : DetectionResult() {
        data class Reason(@StringRes val messageRes: Int, val description: String)
    }

    /** The face is ready: the action can be recorded. */
    object Ok : DetectionResult()

    /** The one shot of a one-shot action. */
    data class Shot(val frame: Bitmap) : DetectionResult()

    object VideoRecorded : DetectionResult()

    object Completed : DetectionResult()

    object Timeout : DetectionResult()

    /** The action was not done; the attempt counts. */
    object Failed : DetectionResult()

    data class Error(val error: Throwable) : DetectionResult()
}
