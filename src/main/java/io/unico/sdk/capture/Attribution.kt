package io.unico.sdk.capture

/** What Controller.isRegistered checks, with a serial number. */
interface Attribution
