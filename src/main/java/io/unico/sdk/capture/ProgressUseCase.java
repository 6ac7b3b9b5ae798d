/*
 * Binds UseCase's type arguments to Boolean and Progress, adding no members.
 */
package io.unico.sdk.capture;

public interface ProgressUseCase extends UseCase<Boolean, Progress> {
}
