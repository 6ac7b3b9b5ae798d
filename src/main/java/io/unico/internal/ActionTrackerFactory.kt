/*
 * Exposes ActionTracker.create as a three-argument function object, passing the context, config
 * and action through unchanged.
 */
package io.unico.internal

import android.content.Context
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import kotlin.jvm.internal.Lambda

internal object ActionTrackerFactory : Lambda<ActionTracker>(3), (Context, OzConfig, OzAction) -> ActionTracker {
    override operator fun invoke(context: Context, config: OzConfig, action: OzAction): ActionTracker =
        ActionTracker.create(context, config, action)
}
