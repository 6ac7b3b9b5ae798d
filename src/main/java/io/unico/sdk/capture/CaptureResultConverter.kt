/*
 * Forwards a non-null result batch to the sink and returns true; null yields null.
 */
package io.unico.sdk.capture

class CaptureResultConverter(
  private val sink: CaptureResultSink
) : CaptureConverter {

  override fun convert(value: Any?): Boolean? {
    return (value as CaptureResultBatch?)
      ?.also(sink::submit)
      ?.let { true }
  }
}
