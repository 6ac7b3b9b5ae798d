/*
 * Declares a class that keeps eight constructor-supplied collaborators as private read-only
 * properties and implements NodeInfoFactory.
 */
package io.unico.sdk.capture

/**
 * No body is declared here, so the class adds no members of its own beyond these properties.
 */
class ContentCaptureHolder(
    private val structureProvider: StructureProvider,
    private val insetsProgressDispatcher: InsetsProgressDispatcher,
    private val structure: VirtualStructureProvider,
    private val autofillStructureProvider: AutofillStructureProvider,
    private val accessibilityActionDispatcher: AccessibilityActionDispatcher,
    private val keepScreenOnController: KeepScreenOnController,
    private val contentReceiver: ContentReceiver,
    private val drawable: ScrollbarTrackDrawableProvider,
) : NodeInfoFactory
