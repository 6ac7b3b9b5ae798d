package io.unico.sdk.capture

/** The [FocusComponents] ComponentLookup builds from the components it resolves. */
class DefaultFocusComponents(
    scrollContainer: ScrollContainer,
    drawingCacheQuality: DrawingCacheQuality,
    focus: Focus,
    structure: Structure,
    nodeInfo: NodeInfo,
    classNameProvider: ClassNameProvider,
    nodeInfoExtra: NodeInfoExtra,
    virtualStructure: VirtualStructure,
    autofillVirtualStructure: AutofillVirtualStructure,
    autofillStructure: AutofillStructure,
    contentListener: ContentListener,
    autofill: Autofill,
    contentCaptureStructure: ContentCaptureStructure,
    receiveContent: ReceiveContent,
) : FocusComponents
