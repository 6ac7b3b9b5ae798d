package io.unico.sdk.capture

/** The facade ShowContextMenuAction gives over the registered service ([ServiceFacadeImpl]). */
interface ServiceFacade
