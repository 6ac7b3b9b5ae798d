/*
 * Holds the latest capture session and start value and turns them into a capture request.
 * onSessionChanged sends a record, a state and a stop derived from the session to their sinks,
 * then stores the session; onStartChanged stores the start, and both always return true.
 * buildRequest reads the stored fields, so calling it before those callbacks leaves the matching
 * request fields null. A null result from the event sink's send becomes false.
 */
package io.unico.sdk.capture

class CaptureSessionHandler(
  private val eventSink: CaptureEventSink,
  private val recordSink: CaptureRecordSink,
  private val stateSink: CaptureStateSink,
  private val stopSink: CaptureStopSink
) : CaptureListener {

  private var resources: CaptureResources? = null
  private var details: CaptureDetails? = null
  private var frameDetails: CaptureDetails? = null
  private var status: CaptureStatus? = null
  private var start: Double? = null
  private var session: CaptureSession? = null

  override fun onSessionChanged(session: CaptureSession): Boolean {

    recordSink.accept(session.toRecord())

    // the state is resolved through the session's static member dispatcher
    stateSink.accept(
      CaptureSession.dispatch(
        arrayOf<Any?>(session), -1090515093, 1090515093, System.identityHashCode(session)
      ) as CaptureState
    )

    stopSink.accept(session.toStop())

    // Stored only after all three sinks accept, so an exception before this point, including a
    // failed CaptureState cast, keeps the previous session.
    this.session = session

    return true
  }

  override fun onStartChanged(newStart: Double?): Boolean {

    // A null argument clears any earlier start, and the request then carries null.
    start = newStart

    return true
  }

  override fun buildRequest(): Boolean {

    val color = session?.colorInfo()

    return eventSink.send(
      CaptureRequest(
        deviceName = session?.deviceName(),
        // resolved through the session's static member dispatcher
        mode = session?.let {
          // With no stored session the dispatch is skipped and mode stays null; the payload below
          // follows the same rule.
          CaptureSession.dispatch(
            arrayOf<Any?>(it), 1893472484, -1893472482, System.identityHashCode(it)
          ) as String?
        },
        faceName = session?.faceName(),
        sessionKey = session?.sessionKey(),
        start = start,
        token = frameDetails?.frameLists()?.frontFrames()?.firstOrNull()?.value(),
        sessionMode = session?.mode(),
        sessionToken = CaptureToken(session?.tokenValue()),
        sessionTimestamp = CaptureTimestamp(session?.timestamp()),
        sessionOptions = session?.options(),
        sessionReady = session?.isEnabled(),
        // resolved through the session's static member dispatcher
        sessionPayload = session?.let {
          CaptureSession.dispatch(
            arrayOf<Any?>(it), -577733125, 577733126, System.identityHashCode(it)
          ) as CapturePayload?
        },
        sessionResources = resources,
        sessionDetails =
          CaptureMetrics(
            colorInfo = color,
            frameLists = CaptureLists(
              lastStatus = status,
              frontFrames = details?.frameLists()?.frontFrames(),
              backFrames = details?.frameLists()?.backFrames(),
              sideFrames = details?.frameLists()?.sideFrames()
            )
          ),
        frameFrames = session?.frameFrames(),
        sessionFlags = session?.flags()
      )
    ) ?: false
  }
}
