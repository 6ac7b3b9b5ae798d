/*
 * Binds UseCase's type arguments to Boolean and Status, adding no members.
 */
package io.unico.sdk.capture;

public interface StatusUseCase extends UseCase<Boolean, Status> {
}
