/*
 * Answers currentState() by passing the call straight to the injected CaptureStateStore, so both
 * report the same state.
 */
package io.unico.sdk.capture

class CaptureStateController(
    private val stateStore: CaptureStateStore,
    private val settingsStore: CaptureSettingsStore,
    private val task: CaptureTask,
) : CaptureStateSource {

    override fun currentState(): CaptureState = stateStore.currentState()
}
