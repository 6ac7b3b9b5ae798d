package io.unico.sdk.capture

/** The capture's repository over its [CaptureDataSource] (CaptureRepositoryFactory, KeyboardShortcutsFactory). */
internal class DefaultCaptureRepository(dataSource: CaptureDataSource) : CaptureRepository
