/*
 * Gathers capture data across calls and sends it as one CaptureReportEvent to the bounds listener.
 * setProperties pushes settings, a mode and a text value from the RawUrlProperties into three
 * stores, then keeps the properties. setRatio and setCurve only store their values. submit reads
 * all of this stored state and builds the event, so calling it before setProperties leaves most
 * event fields null. Each setter returns true.
 */
package io.unico.sdk.capture

/**
 * Collects capture data and hands it to the bounds listener as one event.
 */
class CaptureReporter(
    private val boundsListener: BoundsListener,
    private val firstSink: SettingsStore,
    private val secondSink: ModeStore,
    private val thirdSink: TextStore
) : CaptureDataCollector {

    /**
     * Held between calls; submit reads most event fields from it, each through a null-safe call.
     */
    private var rawUrlProperties: RawUrlProperties? = null
    private var curve: Curve? = null
    private var txInput: TxInput? = null
    private var ratio: Double? = null
    private var sampleSource: SampleSource? = null
    private var valueSource: SampleSource? = null

    override fun setProperties(rawUrlProperties: RawUrlProperties): Boolean {
        // All three stores are updated before the properties are kept, so if one update throws,
        // the earlier properties stay in place.
        firstSink.update(rawUrlProperties.getSettings())
        secondSink.update(
            RawUrlProperties.dispatch(
                arrayOf<Any?>(rawUrlProperties),
                -1662203005,
                1662203006,
                System.identityHashCode(rawUrlProperties)
            ) as ModeSetting?
        )
        thirdSink.update(
            RawUrlProperties.dispatch(
                arrayOf<Any?>(rawUrlProperties),
                229281785,
                -229281783,
                System.identityHashCode(rawUrlProperties)
            ) as String?
        )
        // Assigned only after every store update has succeeded.
        this.rawUrlProperties = rawUrlProperties
        return true
    }

    override fun setRatio(ratio: Double?): Boolean {
        this.ratio = ratio
        return true
    }

    /**
     * Reads the current state without clearing it, so later calls report the same data plus any
     * newer setter values.
     */
    override fun submit(): Boolean {
        val captureContext = rawUrlProperties?.getCaptureContext()
        val pageview = Pageview(
            txInput,
            sampleSource?.getSampleSet()
                ?.getPrimary(),
            sampleSource?.getSampleSet()
                ?.getSecondary(),
            sampleSource?.getSampleSet()
                ?.getTertiary()
        )
        val pageviewContext = PageviewContext(captureContext, pageview)
        val primaryText = rawUrlProperties?.getPrimaryText()
        // Left null when no properties have been set; otherwise each submit dispatches again.
        val dispatchedText = rawUrlProperties?.let {
            RawUrlProperties.dispatch(
                arrayOf<Any?>(it),
                597577217,
                -597577217,
                System.identityHashCode(it)
            ) as String?
        }
        val secondaryText = rawUrlProperties?.getSecondaryText()
        val currentCurve = curve
        val tagInfo = TagInfo(rawUrlProperties?.getTag())
        val flag = rawUrlProperties?.getFlag()
        val timeInfo = TimeInfo(rawUrlProperties?.getTimeValue())
        // Only the value of the first primary sample is used. An empty list or a missing source
        // gives null.
        val firstSampleValue = valueSource?.getSampleSet()
            ?.getPrimary()
            ?.firstOrNull()
            ?.getValue()
        val currentRatio = ratio
        val layout = rawUrlProperties?.getLayout()
        val rate = rawUrlProperties?.getRate()
        val identifier = rawUrlProperties?.getIdentifier()
        val orientation = rawUrlProperties?.getOrientation()
        val items = rawUrlProperties?.getItems()
        val extra = rawUrlProperties?.getExtra()
        val event = CaptureReportEvent(
            identifier,
            primaryText,
            secondaryText,
            dispatchedText,
            currentRatio,
            firstSampleValue,
            layout,
            tagInfo,
            timeInfo,
            orientation,
            flag,
            rate,
            currentCurve,
            pageviewContext,
            items,
            extra
        )
        // A null reply from the listener is reported as false.
        return boundsListener.onEvent(event) ?: false
    }

    override fun setCurve(curve: Curve): Boolean {
        this.curve = curve
        return true
    }
}
