package io.unico.sdk.capture

import io.unico.liveness.sdk.core.model.OzAction

/** Turns the action keys a liveness flow is configured with into liveness actions (DorothyActivity). */
class ActionMapper {
    companion object {
        /** The actions of [keys], matched to [OzAction] names regardless of case; null when a key names no action. */
        @JvmStatic
        fun toOzActions(keys: List<String>): List<OzAction>? = keys.map { key ->
            OzAction.values().firstOrNull { it.name.equals(key, ignoreCase = true) } ?: return null
        }
    }
}
