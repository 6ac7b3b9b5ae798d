/*
 * Collects event fields through setters into nullable private state, and submit packs them into
 * one TrackingEvent for EventDispatcher. A field never set is sent as null, and started stays
 * false until markStarted. Nothing is cleared after submit, so a second submit resends the same
 * state.
 */
package io.unico.sdk.capture

class DefaultEventBuilder : EventBuilder {
    private var tx: Int? = null
    private var ty: Int? = null
    private var rx: Int? = null
    private var timeout: Int? = null
    private var referenceId: String? = null
    private var uid: String? = null
    private var sessionTimeout: SessionTimeout? = null
    private var kind: EventKind? = null
    private var category: EventCategory? = null
    private var details: EventDetails? = null
    private var origin: EventOrigin? = null
    private var started: Boolean = false
    private var attachments = mutableListOf<Attachment>()
    private var config: SessionConfig? = null

    override fun setUid(uid: String) {
        this.uid = uid
    }

    /**
     * Each Long is narrowed with toInt, so a value outside the Int range keeps only its low 32
     * bits instead of failing.
     */
    override fun setMeasurements(tx: Long, ty: Long, rx: Long) {
        this.tx = tx.toInt()
        this.ty = ty.toInt()
        this.rx = rx.toInt()
    }

    override fun setKind(block: EventKind) {
        kind = block
    }
    override fun setSessionTimeout(timeout: Int) {
        sessionTimeout = SessionTimeout(timeout.toLong())
    }

    override fun submit() {
        // Measurements receives timeout, rx, ty, tx in that order, the reverse of the
        // setMeasurements arguments; sessionTimeout and category are unwrapped only when set.
        EventDispatcher.dispatch(
            TrackingEvent(
                kind,
                null,
                uid,
                null,
                referenceId,
                null,
                null,
                OriginInfo(null, null),
                ContextInfo(null, null, null),
                null,
                started,
                Measurements(timeout, rx, ty, tx),
                sessionTimeout?.value(),
                category?.name,
                details,
                origin,
                attachments,
                config,
            )
        )
    }

    override fun setCategory(value: EventCategory): Boolean {
        category = value
        return true
    }

    override fun setConfig(value: SessionConfig) {
        config = value
        // A config overwrites any session timeout set earlier, and a later setSessionTimeout call
        // overrides it again.
        setSessionTimeout(value.timeout())
    }

    override fun setDetails(value: EventDetails): Boolean {
        details = value
        return true
    }

    override fun setOrigin(value: EventOrigin): Boolean {
        this.origin = value
        return true
    }

    override fun setTimeout(timeout:Long) {
        this.timeout = timeout.toInt()
    }

    override fun markStarted() {
        started = true
    }

    override fun setReferenceId(value: String) {
        referenceId = value
    }

    private fun addAttachment(attachment:Attachment?) {
        // Attachments are collected only while the feature toggle is on, and any null attachment
        // part is stored as an empty string.
        if (FeatureToggle.instance.isEnabled()) {
            attachments.add(
                Attachment(
                    attachment?.fileName() ?: "",
                    attachment?.value() ?: "",
                    attachment?.type() ?: "",
                )
            )
        }
    }
}
