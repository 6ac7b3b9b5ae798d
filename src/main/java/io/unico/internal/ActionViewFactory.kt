package io.unico.internal

import android.content.Context
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import kotlin.jvm.internal.Lambda

internal object ActionViewFactory : Lambda<ActionView>(3), (Context, OzConfig, OzAction) -> ActionView {
    override operator fun invoke(context: Context, config: OzConfig, action: OzAction): ActionView =
        ActionView(context, config, action)
}
