package io.unico.sdk.capture;

/**
 * Use case mapping a {@link DataRequest} to a boolean {@link Outcome}.
 */

public interface DataSource extends UseCase<DataRequest, Outcome<Boolean>> {
}
