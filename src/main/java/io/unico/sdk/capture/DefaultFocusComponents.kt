package io.unico.sdk.capture

/** The [FocusComponents] ComponentLookup builds from the components it resolves. */
class DefaultFocusComponents(
    private val scrollContainer: ScrollContainer,
    private val drawingCacheQuality: DrawingCacheQuality,
    private val focus: Focus,
    private val structure: Structure,
    private val nodeInfo: NodeInfo,
    private val classNameProvider: ClassNameProvider,
    private val nodeInfoExtra: NodeInfoExtra,
    private val virtualStructure: VirtualStructure,
    private val autofillVirtualStructure: AutofillVirtualStructure,
    private val autofillStructure: AutofillStructure,
    private val contentListener: ContentListener,
    private val autofill: Autofill,
    private val contentCaptureStructure: ContentCaptureStructure,
    private val receiveContent: ReceiveContent,
) : FocusComponents
