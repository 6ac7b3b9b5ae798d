package io.unico.sdk.capture

/** The facade over the capture's component, which ComponentFacadeProvider builds. */
interface ComponentFacade
