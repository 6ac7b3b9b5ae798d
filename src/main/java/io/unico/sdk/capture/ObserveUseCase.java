/*
 * Names a raw UseCase subtype with no members of its own.
 */
package io.unico.sdk.capture;

public interface ObserveUseCase extends UseCase {
}
