package io.unico.sdk.capture

/** What TouchablesServiceFactory builds ([TouchablesServiceImpl]). */
interface TouchablesService
