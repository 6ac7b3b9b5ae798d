package io.unico.sdk.capture;

/**
 * Command taking a {@link CommandInput}.
 */

public interface Invoker extends Command<CommandInput, Object> { }
