/*
 * Runs face inference on a coroutine: it prepares the pipeline, may reload the filter, feeds
 * frames and requests to the engine, then sends each result and face angle back to the pipeline.
 * The counter persists across start calls, so a reload happens only on a repeat attempt. Attempts
 * are reported as exhausted only when the counter reaches the threshold and the current result has
 * no face.
 */
package io.unico.sdk.capture

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FaceInferenceProcessor(
  private val engine: FaceInferenceEngine,
  private val filterReloader: FilterReloader,
  override val coroutineContext: CoroutineContext = Dispatchers.IO,
) : CoroutineScope {
  // Number of inference results seen so far
  var counter = 0
    private set
  // Attempts allowed before the pipeline is told that no face was found
  private var threshold = 0
  /**
   * Null until the first result arrives, then the hasFace value of the latest one.
   */
  var lastResult: Boolean? = null

  private val counterActive: Boolean
    get() = counter != 0

  fun updateThreshold(threshold: Int) {
    this.threshold = threshold
  }

  /**
   * With threshold 3, the third call returns true; with the default 0, every call does.
   */
  private fun incrementCounter(): Boolean {
    counter++
    return counter >= threshold
  }

  fun start(
    filterName: String,
    pipeline: FacePipeline,
  ) {
    launch(coroutineContext) {
      pipeline.prepare()

      if (CaptureConfig.current.isReloadEnabled()) {
        // The filter is only reloaded once an earlier attempt has been counted
        if (counterActive) {
          filterReloader.reload(filterName)
        }
      }

      val rawFrames = pipeline.awaitFrames()

      val requestFaceInferenceStream = pipeline.faceInferenceRequests()
      val faceInferenceFrames = engine.infer(
        filterName = filterName,
        rawFrames = rawFrames,
        requestFaceInferenceStream = requestFaceInferenceStream
      )

      val faceDetectionResults = InferenceStreams.onEachResult(
        inferenceFrames = faceInferenceFrames
      ) { inference ->
        lastResult = inference.hasFace()
        pipeline.updateDetection(inference = inference.hasFace())
        // Results with a face always reach onInference, even past the threshold.
        if (incrementCounter() && !inference.hasFace()) {
          pipeline.onAttemptsExhausted()
        } else {
          pipeline.onInference(inference = inference)
        }
      }

      // Angles are read from the stream that onEachResult returns, so they follow detection
      // handling.
      InferenceStreams.onEachAngle(
        inferenceFrames = faceDetectionResults
      ) { inference ->
        pipeline.onFaceAngle(faceAngle = inference)
      }
    }
  }
}
