package io.unico.sdk.capture

/** The facade ServiceFacadeFactory gives over the registered service ([ServiceFacadeImpl]). */
interface ServiceFacade
