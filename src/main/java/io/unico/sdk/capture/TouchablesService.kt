package io.unico.sdk.capture

/** What TouchablesRegistration builds ([TouchablesServiceImpl]). */
interface TouchablesService
