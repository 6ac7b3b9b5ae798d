/*
 * Takes many source collaborators, registers the received content with the shared ContentRegistry
 * when built, and answers value requests by loading from the stop source.
 */
package io.unico.sdk.capture

class ContentCaptureSession(
    private val sessionSource: SessionSource,
    private val settingsSource: SettingsSource,
    private val focus: FocusSource,
    private val stateSource: StateSource,
    private val nodeSource: NodeSource,
    private val start: StartSource,
    private val info: InfoSource,
    private val structure: StructureSource,
    private val permissionsSource: PermissionsSource,
    private val startDefault: DefaultStartSource,
    private val listener: CaptureListener,
    private val backSource: BackSource,
    private val stopSource: StopSource,
    content: ReceivedContent,
) : ValueProvider {

    /**
     * Registration is a side effect of construction, so every new session registers its content
     * again.
     */
    init {
        ContentRegistry.shared.register(content)
    }

    /**
     * Suspends until stopSource.load() completes and returns its string unchanged.
     */
    override suspend fun value(): String = stopSource.load()
}
