/*
 * An empty final class with no fields, methods or declared constructors.
 */
package io.unico.sdk.capture;

public final class AcessoBiosdkSessionIdUseCase2 {

}
