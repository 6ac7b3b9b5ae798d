package io.unico.sdk.capture

import androidx.core.os.BundleCompat
import androidx.fragment.app.FragmentActivity
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.screens.LivenessFragment

/**
 * One liveness capture on [activity]: the liveness screen (LivenessFragment) runs [actions]; what it
 * hands back goes to [callback] as a [FlowEvent], with a close that finishes the activity.
 */
class SingleAttemptFlow(
    private val activity: FragmentActivity,
    private val actions: List<OzAction>,
    private val callback: DorothyActivityCallback?
) {
    fun start() = openLivenessScreen(activity, actions) { event ->
        callback?.finishFlow(event, null) { activity.finish() }
    }

    companion object {
        /** Shows the liveness screen over [activity] and hands its result to [onResult] as a [FlowEvent]. */
        internal fun openLivenessScreen(activity: FragmentActivity, actions: List<OzAction>, onResult: (FlowEvent) -> Unit) {
            val fragment = LivenessFragment.create(actions)
            val manager = activity.supportFragmentManager
            manager.setFragmentResultListener(OzLivenessSDK.Extra.REQUEST_CODE, activity) { _, result ->
                manager.clearFragmentResultListener(OzLivenessSDK.Extra.REQUEST_CODE)
                val code = result.getInt(OzLivenessSDK.Extra.EXTRA_RESULT_CODE, OzLivenessResultCode.ERROR)
                val media = BundleCompat.getParcelableArray(result, OzLivenessSDK.Extra.EXTRA_MEDIA_RESULT, OzAbstractMedia::class.java)
                    ?.map { it as OzAbstractMedia }
                onResult(
                    if (code == OzLivenessResultCode.SUCCESS && media != null) FlowEvent.Captured(media)
                    else FlowEvent.ErrorCode(code)
                )
            }
            manager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }
}
