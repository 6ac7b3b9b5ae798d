package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher

/** The [TouchablesService] TouchablesServiceFactory builds: its focus tracker, the IO dispatcher and the registered [TransformSource]. */
class TouchablesServiceImpl(
    private val focusTracker: FocusTracker,
    private val dispatcher: CoroutineDispatcher,
    private val transform: TransformSource
) : TouchablesService
