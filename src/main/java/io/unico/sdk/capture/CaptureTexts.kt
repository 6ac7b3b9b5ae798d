/*
 * Holds the capture flow's on-screen and accessibility texts. Gson fills them from JSON using the
 * SerializedName keys, and callers read them back through one getter per text. equals and hashCode
 * visit the same 54 fields in the same order, so two instances built from identical JSON agree
 * under both. toString puts each field value after a label that decode rebuilds on every call from
 * a character table in the companion, running each character through static methods found by
 * reflection and cached by numeric key. The table is filled once while the class initialises, and
 * decodeName builds some of the method names decode looks up.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import java.nio.ByteBuffer

/**
 * No constructor is declared, so Kotlin supplies a public no-argument one. Gson can use it to
 * create the object and then set each private field reflectively. The class is final by Kotlin
 * default, which the type check in equals relies on.
 */
class CaptureTexts {
    /**
     * Each SerializedName value is the JSON key Gson reads into the field after it. As lateinit
     * non-null Strings the fields start unset, and a key that is missing or null in the JSON
     * leaves its field unset. Reading such a field through a getter, equals, hashCode or toString
     * then throws UninitializedPropertyAccessException. Nothing in this class assigns the fields,
     * so only reflective code such as Gson writes them.
     */
    @SerializedName("Unico_presession_position_face_straight_in_oval") private lateinit var positionFaceStraightInOval: String
    @SerializedName("Unico_result_facescan_upload_message") private lateinit var resultFaceScanUploadMessage: String
    @SerializedName("Unico_action_ok") private lateinit var actionOk: String
    @SerializedName("Unico_action_retake_photo") private lateinit var actionRetakePhoto: String
    @SerializedName("Unico_action_continue") private lateinit var actionContinue: String
    @SerializedName("Unico_feedback_move_phone_to_eye_level") private lateinit var feedbackMovePhoneToEyeLevel: String
    @SerializedName("Unico_retry_instruction_message_2") private lateinit var retryInstructionMessage2: String
    @SerializedName("Unico_retry_your_image_label") private lateinit var retryYourImageLabel: String
    @SerializedName("Unico_action_skip_nfc") private lateinit var actionSkipNfc: String
    @SerializedName("Unico_idscan_capture_tap_to_focus_message") private lateinit var idScanCaptureTapToFocusMessage: String
    @SerializedName("Unico_result_nfc_upload_message") private lateinit var resultNfcUploadMessage: String
    @SerializedName("Unico_feedback_move_phone_closer") private lateinit var feedbackMovePhoneCloser: String
    @SerializedName("Unico_camera_permission_launch_settings") private lateinit var cameraPermissionLaunchSettings: String
    @SerializedName("Unico_idscan_type_selection_header") private lateinit var idScanTypeSelectionHeader: String
    @SerializedName("Unico_presession_brighten_your_environment") private lateinit var presessionBrightenYourEnvironment: String
    @SerializedName("Unico_retry_instruction_message_3") private lateinit var retryInstructionMessage3: String
    @SerializedName("Unico_retry_ideal_image_label") private lateinit var retryIdealImageLabel: String
    @SerializedName("Unico_feedback_face_not_found") private lateinit var feedbackFaceNotFound: String
    @SerializedName("Unico_retry_instruction_message_1") private lateinit var retryInstructionMessage1: String
    @SerializedName("Unico_retry_subheader_message_without_photo") private lateinit var retrySubheaderMessageWithoutPhoto: String
    @SerializedName("Unico_result_idscan_unsuccess_message") private lateinit var resultIdScanUnsuccessMessage: String
    @SerializedName("Unico_retry_subheader_message") private lateinit var retrySubheaderMessage: String
    @SerializedName("Unico_retry_header") private lateinit var retryHeader: String
    @SerializedName("Unico_feedback_center_face") private lateinit var feedbackCenterFace: String
    @SerializedName("Unico_idscan_capture_hold_steady_message") private lateinit var idScanCaptureHoldSteadyMessage: String
    @SerializedName("Unico_instructions_header_ready_2") private lateinit var instructionsHeaderReady2: String
    @SerializedName("Unico_instructions_message_ready_2") private lateinit var instructionsMessageReady2: String
    @SerializedName("Unico_feedback_face_not_upright") private lateinit var feedbackFaceNotUpright: String
    @SerializedName("Unico_feedback_face_not_looking_straight_ahead") private lateinit var feedbackFaceNotLookingStraightAhead: String
    @SerializedName("Unico_camera_permission_header") private lateinit var cameraPermissionHeader: String
    @SerializedName("Unico_action_im_ready") private lateinit var actionImReady: String
    @SerializedName("Unico_presession_frame_your_face") private lateinit var presessionFrameYourFace: String
    @SerializedName("Unico_presession_hold_steady_3") private lateinit var presessionHoldSteady3: String
    @SerializedName("Unico_action_accept_photo") private lateinit var actionAcceptPhoto: String
    @SerializedName("Unico_camera_permission_message_auth") private lateinit var cameraPermissionMessageAuth: String
    @SerializedName("Unico_instructions_header_ready_1") private lateinit var instructionsHeaderReady1: String
    @SerializedName("Unico_instructions_message_ready_1") private lateinit var instructionsMessageReady1: String
    @SerializedName("Unico_action_try_again") private lateinit var actionTryAgain: String
    @SerializedName("Unico_accessibility_cancel_button") private lateinit var accessibilityCancelButton: String
    @SerializedName("Unico_accessibility_torch_button") private lateinit var accessibilityTorchButton: String
    @SerializedName("Unico_feedback_move_phone_away") private lateinit var feedbackMovePhoneAway: String
    @SerializedName("Unico_camera_permission_enable_camera") private lateinit var cameraPermissionEnableCamera: String
    @SerializedName("Unico_presession_hold_steady_2") private lateinit var presessionHoldSteady2: String
    @SerializedName("Unico_camera_permission_message_enroll") private lateinit var cameraPermissionMessageEnroll: String
    @SerializedName("Unico_result_idscan_upload_message") private lateinit var resultIdScanUploadMessage: String
    @SerializedName("Unico_result_success_message") private lateinit var resultSuccessMessage: String
    @SerializedName("Unico_presession_neutral_expression") private lateinit var presessionNeutralExpression: String
    @SerializedName("Unico_presession_conditions_too_bright") private lateinit var presessionConditionsTooBright: String
    @SerializedName("Unico_presession_hold_steady_1") private lateinit var presessionHoldSteady1: String
    @SerializedName("Unico_presession_remove_dark_glasses") private lateinit var presessionRemoveDarkGlasses: String
    @SerializedName("Unico_action_confirm") private lateinit var actionConfirm: String
    @SerializedName("Unico_action_take_photo") private lateinit var actionTakePhoto: String
    @SerializedName("Unico_feedback_hold_steady") private lateinit var feedbackHoldSteady: String
    @SerializedName("Unico_feedback_use_even_lighting") private lateinit var feedbackUseEvenLighting: String

    /**
     * Each getter returns its field unchanged. The properties are private, so Kotlin generates no
     * accessors for them and these hand-written getX functions clash with no generated name. Each
     * getter throws if its field was never set.
     */
    fun getInstructionsMessageReady2(): String {
        return this.instructionsMessageReady2
    }
    fun getPresessionConditionsTooBright(): String {
        return this.presessionConditionsTooBright
    }
    fun getActionTryAgain(): String {
        return this.actionTryAgain
    }
    fun getActionTakePhoto(): String {
        return this.actionTakePhoto
    }
    fun getActionRetakePhoto(): String {
        return this.actionRetakePhoto
    }
    fun getFeedbackHoldSteady(): String {
        return this.feedbackHoldSteady
    }
    fun getRetryInstructionMessage3(): String {
        return this.retryInstructionMessage3
    }
    fun getRetryInstructionMessage2(): String {
        return this.retryInstructionMessage2
    }
    fun getCameraPermissionHeader(): String {
        return this.cameraPermissionHeader
    }
    fun getInstructionsHeaderReady1(): String {
        return this.instructionsHeaderReady1
    }
    fun getPresessionBrightenYourEnvironment(): String {
        return this.presessionBrightenYourEnvironment
    }
    fun getFeedbackMovePhoneToEyeLevel(): String {
        return this.feedbackMovePhoneToEyeLevel
    }
    fun getCameraPermissionLaunchSettings(): String {
        return this.cameraPermissionLaunchSettings
    }
    fun getIdScanCaptureHoldSteadyMessage(): String {
        return this.idScanCaptureHoldSteadyMessage
    }
    fun getResultIdScanUploadMessage(): String {
        return this.resultIdScanUploadMessage
    }
    fun getRetryInstructionMessage1(): String {
        return this.retryInstructionMessage1
    }
    fun getRetryYourImageLabel(): String {
        return this.retryYourImageLabel
    }
    fun getRetryIdealImageLabel(): String {
        return this.retryIdealImageLabel
    }
    fun getFeedbackFaceNotUpright(): String {
        return this.feedbackFaceNotUpright
    }
    fun getRetrySubheaderMessage(): String {
        return this.retrySubheaderMessage
    }
    fun getResultNfcUploadMessage(): String {
        return this.resultNfcUploadMessage
    }
    fun getResultIdScanUnsuccessMessage(): String {
        return this.resultIdScanUnsuccessMessage
    }
    fun getRetryHeader(): String {
        return this.retryHeader
    }
    fun getRetrySubheaderMessageWithoutPhoto(): String {
        return this.retrySubheaderMessageWithoutPhoto
    }
    fun getFeedbackFaceNotLookingStraightAhead(): String {
        return this.feedbackFaceNotLookingStraightAhead
    }
    /**
     * Folds the 54 field hashes with the usual multiply-by-31 step, in the same order equals
     * compares them, so objects that equals calls equal also hash alike. Int arithmetic wraps
     * silently on overflow and the result may be negative. For example, two fields hashing to 2
     * and 3 would fold to 2 * 31 + 3 = 65. Every field is read, so an unset one makes this throw.
     */
    override fun hashCode(): Int {
        // The first field's hash is the seed, with no constant. Reordering these lines changes the
        // result. A field added here must also be compared in equals, or two objects equals
        // considers equal could hash differently.
        var result = accessibilityCancelButton.hashCode()
        result = result * 31 + accessibilityTorchButton.hashCode()
        result = result * 31 + actionOk.hashCode()
        result = result * 31 + actionImReady.hashCode()
        result = result * 31 + actionTryAgain.hashCode()
        result = result * 31 + actionContinue.hashCode()
        result = result * 31 + actionTakePhoto.hashCode()
        result = result * 31 + actionRetakePhoto.hashCode()
        result = result * 31 + actionAcceptPhoto.hashCode()
        result = result * 31 + actionConfirm.hashCode()
        result = result * 31 + actionSkipNfc.hashCode()
        result = result * 31 + cameraPermissionHeader.hashCode()
        result = result * 31 + cameraPermissionMessageEnroll.hashCode()
        result = result * 31 + cameraPermissionMessageAuth.hashCode()
        result = result * 31 + cameraPermissionEnableCamera.hashCode()
        result = result * 31 + cameraPermissionLaunchSettings.hashCode()
        result = result * 31 + feedbackCenterFace.hashCode()
        result = result * 31 + feedbackFaceNotFound.hashCode()
        result = result * 31 + feedbackFaceNotLookingStraightAhead.hashCode()
        result = result * 31 + feedbackFaceNotUpright.hashCode()
        result = result * 31 + feedbackHoldSteady.hashCode()
        result = result * 31 + feedbackMovePhoneAway.hashCode()
        result = result * 31 + feedbackMovePhoneCloser.hashCode()
        result = result * 31 + feedbackMovePhoneToEyeLevel.hashCode()
        result = result * 31 + feedbackUseEvenLighting.hashCode()
        result = result * 31 + idScanTypeSelectionHeader.hashCode()
        result = result * 31 + idScanCaptureTapToFocusMessage.hashCode()
        result = result * 31 + idScanCaptureHoldSteadyMessage.hashCode()
        result = result * 31 + instructionsHeaderReady1.hashCode()
        result = result * 31 + instructionsHeaderReady2.hashCode()
        result = result * 31 + instructionsMessageReady1.hashCode()
        result = result * 31 + instructionsMessageReady2.hashCode()
        result = result * 31 + presessionFrameYourFace.hashCode()
        result = result * 31 + positionFaceStraightInOval.hashCode()
        result = result * 31 + presessionHoldSteady3.hashCode()
        result = result * 31 + presessionHoldSteady2.hashCode()
        result = result * 31 + presessionHoldSteady1.hashCode()
        result = result * 31 + presessionRemoveDarkGlasses.hashCode()
        result = result * 31 + presessionNeutralExpression.hashCode()
        result = result * 31 + presessionConditionsTooBright.hashCode()
        result = result * 31 + presessionBrightenYourEnvironment.hashCode()
        result = result * 31 + resultFaceScanUploadMessage.hashCode()
        result = result * 31 + resultSuccessMessage.hashCode()
        result = result * 31 + resultIdScanUploadMessage.hashCode()
        result = result * 31 + resultNfcUploadMessage.hashCode()
        result = result * 31 + resultIdScanUnsuccessMessage.hashCode()
        result = result * 31 + retryHeader.hashCode()
        result = result * 31 + retrySubheaderMessage.hashCode()
        result = result * 31 + retrySubheaderMessageWithoutPhoto.hashCode()
        result = result * 31 + retryInstructionMessage1.hashCode()
        result = result * 31 + retryInstructionMessage2.hashCode()
        result = result * 31 + retryInstructionMessage3.hashCode()
        result = result * 31 + retryYourImageLabel.hashCode()
        result = result * 31 + retryIdealImageLabel.hashCode()
        // String.hashCode depends only on the characters, so the same texts give the same result
        // in every run.
        return result
    }
    fun getIdScanTypeSelectionHeader(): String {
        return this.idScanTypeSelectionHeader
    }
    fun getPositionFaceStraightInOval(): String {
        return this.positionFaceStraightInOval
    }
    fun getFeedbackCenterFace(): String {
        return this.feedbackCenterFace
    }
    fun getFeedbackFaceNotFound(): String {
        return this.feedbackFaceNotFound
    }
    fun getCameraPermissionMessageAuth(): String {
        return this.cameraPermissionMessageAuth
    }
    fun getAccessibilityTorchButton(): String {
        return this.accessibilityTorchButton
    }
    fun getInstructionsHeaderReady2(): String {
        return this.instructionsHeaderReady2
    }
    fun getPresessionFrameYourFace(): String {
        return this.presessionFrameYourFace
    }
    fun getActionConfirm(): String {
        return this.actionConfirm
    }
    fun getActionSkipNfc(): String {
        return this.actionSkipNfc
    }
    fun getIdScanCaptureTapToFocusMessage(): String {
        return this.idScanCaptureTapToFocusMessage
    }
    fun getInstructionsMessageReady1(): String {
        return this.instructionsMessageReady1
    }
    fun getActionOk(): String {
        return this.actionOk
    }
    fun getAccessibilityCancelButton(): String {
        return this.accessibilityCancelButton
    }
    fun getFeedbackMovePhoneCloser(): String {
        return this.feedbackMovePhoneCloser
    }
    fun getCameraPermissionMessageEnroll(): String {
        return this.cameraPermissionMessageEnroll
    }
    fun getPresessionHoldSteady3(): String {
        return this.presessionHoldSteady3
    }
    fun getCameraPermissionEnableCamera(): String {
        return this.cameraPermissionEnableCamera
    }
    fun getResultSuccessMessage(): String {
        return this.resultSuccessMessage
    }
    fun getResultFaceScanUploadMessage(): String {
        return this.resultFaceScanUploadMessage
    }
    fun getPresessionNeutralExpression(): String {
        return this.presessionNeutralExpression
    }
    fun getPresessionHoldSteady1(): String {
        return this.presessionHoldSteady1
    }
    fun getPresessionHoldSteady2(): String {
        return this.presessionHoldSteady2
    }
    fun getPresessionRemoveDarkGlasses(): String {
        return this.presessionRemoveDarkGlasses
    }
    /**
     * Produces field values separated by labels that are rebuilt at call time rather than stored,
     * ending with a closing parenthesis. Every field is read, so any unset field makes this throw.
     * Each call reruns the full decoding, including the reflective calls.
     */
    override fun toString(): String {
        // Labels and values alternate in the same field order that hashCode and equals use, with
        // each label placed just before the value it precedes.
        return buildString {
            // Each label call passes a key char, an offset into encodedChars and a length. Each
            // argument is a platform call combined with a constant and is re-evaluated on every
            // toString. intern returns the pooled instance for the decoded text, so repeated calls
            // share one String object per label even though the decoding itself still runs again.
            append(decode((ViewConfiguration.getWindowTouchSlop() shr 8).toChar(), ViewConfiguration.getFadingEdgeLength() shr 16, 35 - signOf(android.os.Process.getElapsedCpuTime())).intern())
            // Field values are appended raw, with no quoting or escaping.
            append(accessibilityCancelButton)
            append(decode((44866 - View.resolveSizeAndState(0, 0, 0)).toChar(), 34 - Color.argb(0, 0, 0, 0), Drawable.resolveOpacity(0, 0) + 27).intern())
            append(accessibilityTorchButton)
            append(decode((Color.rgb(0, 0, 0) + 16836976).toChar(), 61 - Color.argb(0, 0, 0, 0), 11 - View.getDefaultSize(0, 0)).intern())
            append(actionOk)
            append(decode(((ViewConfiguration.getScrollBarSize() shr 8) + 31681).toChar(), 71 - android.os.Process.getGidForName(""), 15 - TextUtils.lastIndexOf("", '0', 0, 0)).intern())
            append(actionImReady)
            append(decode(Gravity.getAbsoluteGravity(0, 0).toChar(), Color.green(0) + 88, 18 - signOf(android.os.Process.getElapsedCpuTime())).intern())
            append(actionTryAgain)
            append(decode((63167 - signOf(TypedValue.complexToFloat(0))).toChar(), signOf(ViewConfiguration.getZoomControlsTimeout()) + 104, 18 - signOf(ViewConfiguration.getScrollFriction())).intern())
            append(actionContinue)
            append(decode((30130 - (android.os.Process.myTid() shr 22)).toChar(), 121 - ImageFormat.getBitsPerPixel(0), 18 - Color.blue(0)).intern())
            append(actionTakePhoto)
            append(decode(((ViewConfiguration.getPressedStateDuration() shr 16) + 50743).toChar(), ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 140, TextUtils.indexOf("", '0') + 21).intern())
            append(actionRetakePhoto)
            append(decode((android.os.Process.getGidForName("") + 60330).toChar(), 160 - (ViewConfiguration.getFadingEdgeLength() shr 16), TextUtils.indexOf("", '0', 0) + 21).intern())
            append(actionAcceptPhoto)
            append(decode(signOf(ExpandableListView.getPackedPositionForGroup(0)).toChar(), android.os.Process.getGidForName("") + 181, 16 - View.combineMeasuredStates(0, 0)).intern())
            append(actionConfirm)
            append(decode((ViewConfiguration.getFadingEdgeLength() shr 16).toChar(), Drawable.resolveOpacity(0, 0) + 196, Drawable.resolveOpacity(0, 0) + 16).intern())
            append(actionSkipNfc)
            append(decode(ExpandableListView.getPackedPositionGroup(0L).toChar(), 212 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), Gravity.getAbsoluteGravity(0, 0) + 25).intern())
            append(cameraPermissionHeader)
            // Consecutive labels occupy adjacent slices of encodedChars. The constant parts of the
            // previous call, 212 + 25, give 237, which is where this label starts. Changing one
            // label's length shifts every later offset.
            append(decode((36271 - MotionEvent.axisFromString("")).toChar(), 237 - View.MeasureSpec.makeMeasureSpec(0, 0), 32 - TextUtils.getTrimmedLength("")).intern())
            append(cameraPermissionMessageEnroll)
            append(decode((ViewConfiguration.getTapTimeout() shr 16).toChar(), ExpandableListView.getPackedPositionChild(0L) + 270, (ViewConfiguration.getScrollBarSize() shr 8) + 30).intern())
            append(cameraPermissionMessageAuth)
            append(decode(((ViewConfiguration.getJumpTapTimeout() shr 16) + 54264).toChar(), KeyEvent.normalizeMetaState(0) + 299, 31 - Color.argb(0, 0, 0, 0)).intern())
            append(cameraPermissionEnableCamera)
            append(decode(KeyEvent.getDeadChar(0, 0).toChar(), ExpandableListView.getPackedPositionChild(0L) + 331, (android.os.Process.myPid() shr 22) + 33).intern())
            append(cameraPermissionLaunchSettings)
            append(decode((ViewConfiguration.getEdgeSlop() shr 16).toChar(), View.combineMeasuredStates(0, 0) + 363, ExpandableListView.getPackedPositionType(0L) + 21).intern())
            append(feedbackCenterFace)
            append(decode((ViewConfiguration.getWindowTouchSlop() shr 8).toChar(), ImageFormat.getBitsPerPixel(0) + 385, ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 23).intern())
            append(feedbackFaceNotFound)
            append(decode((48 - AndroidCharacter.getMirror('0').code).toChar(), 407 - KeyEvent.normalizeMetaState(0), (ViewConfiguration.getScrollDefaultDelay() shr 16) + 38).intern())
            append(feedbackFaceNotLookingStraightAhead)
            append(decode(((ViewConfiguration.getTouchSlop() shr 8) + 42266).toChar(), (ViewConfiguration.getLongPressTimeout() shr 16) + 445, 25 - ExpandableListView.getPackedPositionType(0L)).intern())
            append(feedbackFaceNotUpright)
            append(decode((ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(), 518 - AndroidCharacter.getMirror('0').code, TextUtils.indexOf("", "") + 21).intern())
            append(feedbackHoldSteady)
            append(decode(ExpandableListView.getPackedPositionType(0L).toChar(), (ViewConfiguration.getJumpTapTimeout() shr 16) + 491, signOf(android.os.Process.getElapsedCpuTime()) + 23).intern())
            append(feedbackMovePhoneAway)
            append(decode((ViewConfiguration.getTouchSlop() shr 8).toChar(), 515 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), 25 - TextUtils.lastIndexOf("", '0', 0, 0)).intern())
            append(feedbackMovePhoneCloser)
            append(decode((ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(), 541 - Color.argb(0, 0, 0, 0), 30 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).intern())
            append(feedbackMovePhoneToEyeLevel)
            append(decode(signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)).toChar(), 570 - ExpandableListView.getPackedPositionChild(0L), 27 - signOf(ViewConfiguration.getZoomControlsTimeout())).intern())
            append(feedbackUseEvenLighting)
            append(decode((4675 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(), View.resolveSizeAndState(0, 0, 0) + 597, 28 - (KeyEvent.getMaxKeyCode() shr 16)).intern())
            append(idScanTypeSelectionHeader)
            append(decode(KeyEvent.keyCodeFromString("").toChar(), TextUtils.indexOf("", "") + 625, AndroidCharacter.getMirror('0').code - 15).intern())
            append(idScanCaptureTapToFocusMessage)
            append(decode((android.os.Process.getGidForName("") + 12194).toChar(), 658 - TextUtils.getCapsMode("", 0, 0), 33 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).intern())
            append(idScanCaptureHoldSteadyMessage)
            append(decode((1 - signOf(SystemClock.elapsedRealtime())).toChar(), signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 691, TextUtils.getOffsetAfter("", 0) + 27).intern())
            append(instructionsHeaderReady1)
            append(decode((57461 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(), 718 - TextUtils.getCapsMode("", 0, 0), 27 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern())
            append(instructionsHeaderReady2)
            append(decode((ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(), 745 - KeyEvent.normalizeMetaState(0), 28 - TextUtils.getCapsMode("", 0, 0)).intern())
            append(instructionsMessageReady1)
            append(decode(KeyEvent.normalizeMetaState(0).toChar(), 773 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), 28 - Gravity.getAbsoluteGravity(0, 0)).intern())
            append(instructionsMessageReady2)
            append(decode(((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 36428).toChar(), signOf(SystemClock.elapsedRealtimeNanos()) + 800, 26 - signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f))).intern())
            append(presessionFrameYourFace)
            append(decode(KeyEvent.getDeadChar(0, 0).toChar(), TextUtils.lastIndexOf("", '0', 0) + 828, 39 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).intern())
            append(positionFaceStraightInOval)
            append(decode((Drawable.resolveOpacity(0, 0) + 52823).toChar(), TextUtils.lastIndexOf("", '0', 0, 0) + 867, AndroidCharacter.getMirror('0').code - 24).intern())
            append(presessionHoldSteady3)
            append(decode(((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 63778).toChar(), 890 - (ViewConfiguration.getJumpTapTimeout() shr 16), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 24).intern())
            append(presessionHoldSteady2)
            append(decode((((android.os.Process.getThreadPriority(0) + 20) shr 6) + 25835).toChar(), 914 - View.MeasureSpec.makeMeasureSpec(0, 0), MotionEvent.axisFromString("") + 25).intern())
            append(presessionHoldSteady1)
            append(decode((ViewConfiguration.getJumpTapTimeout() shr 16).toChar(), (ViewConfiguration.getTapTimeout() shr 16) + 938, signOf(TypedValue.complexToFloat(0)) + 30).intern())
            append(presessionRemoveDarkGlasses)
            append(decode((32665 - signOf(ViewConfiguration.getZoomControlsTimeout())).toChar(), (ViewConfiguration.getPressedStateDuration() shr 16) + 968, (android.os.Process.myTid() shr 22) + 30).intern())
            append(presessionNeutralExpression)
            append(decode(ExpandableListView.getPackedPositionType(0L).toChar(), signOf(TypedValue.complexToFloat(0)) + 998, TextUtils.indexOf("", '0', 0) + 33).intern())
            append(presessionConditionsTooBright)
            append(decode((18991 - signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0))).toChar(), (ViewConfiguration.getWindowTouchSlop() shr 8) + 1030, TextUtils.getCapsMode("", 0, 0) + 36).intern())
            append(presessionBrightenYourEnvironment)
            append(decode(ExpandableListView.getPackedPositionGroup(0L).toChar(), 1065 - ImageFormat.getBitsPerPixel(0), TextUtils.indexOf("", '0', 0) + 31).intern())
            append(resultFaceScanUploadMessage)
            append(decode((ViewConfiguration.getScrollBarSize() shr 8).toChar(), 1096 - Color.green(0), 23 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).intern())
            append(resultSuccessMessage)
            append(decode((TextUtils.indexOf("", '0') + 1).toChar(), android.os.Process.getGidForName("") + 1120, TextUtils.getOffsetBefore("", 0) + 28).intern())
            append(resultIdScanUploadMessage)
            append(decode((TextUtils.getTrimmedLength("") + 36075).toChar(), Color.blue(0) + 1147, TextUtils.getCapsMode("", 0, 0) + 25).intern())
            append(resultNfcUploadMessage)
            append(decode(View.resolveSize(0, 0).toChar(), TextUtils.indexOf("", '0') + 1173, 31 - View.resolveSize(0, 0)).intern())
            append(resultIdScanUnsuccessMessage)
            // toByte keeps only the low eight bits of the mask, and they are sign-extended back to
            // Int in the subtraction.
            append(decode(KeyEvent.getDeadChar(0, 0).toChar(), 1202 - KeyEvent.getModifierMetaStateMask().toByte(), 14 - TextUtils.getOffsetAfter("", 0)).intern())
            append(retryHeader)
            append(decode((TextUtils.getOffsetBefore("", 0) + 16998).toChar(), signOf(AudioTrack.getMaxVolume()) + 1216, (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 24).intern())
            append(retrySubheaderMessage)
            append(decode((ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(), 1241 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), 36 - (ViewConfiguration.getEdgeSlop() shr 16)).intern())
            append(retrySubheaderMessageWithoutPhoto)
            append(decode(signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)).toChar(), TextUtils.lastIndexOf("", '0', 0, 0) + 1278, (ViewConfiguration.getLongPressTimeout() shr 16) + 27).intern())
            append(retryInstructionMessage1)
            append(decode(ExpandableListView.getPackedPositionGroup(0L).toChar(), TextUtils.indexOf("", "") + 1304, TextUtils.indexOf("", "") + 27).intern())
            append(retryInstructionMessage2)
            append(decode(View.MeasureSpec.getMode(0).toChar(), signOf(TypedValue.complexToFloat(0)) + 1331, 26 - signOf(ExpandableListView.getPackedPositionForChild(0, 0))).intern())
            append(retryInstructionMessage3)
            append(decode((19195 - TextUtils.indexOf("", "", 0)).toChar(), Color.argb(0, 0, 0, 0) + 1358, 22 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern())
            append(retryYourImageLabel)
            append(decode(signOf(ExpandableListView.getPackedPositionForGroup(0)).toChar(), View.combineMeasuredStates(0, 0) + 1380, 23 - TextUtils.getOffsetBefore("", 0)).intern())
            append(retryIdealImageLabel)
            // The closing parenthesis is a literal appended after the last field; it is not
            // decoded.
            append(")")
        }
    }
    fun getFeedbackUseEvenLighting(): String {
        return this.feedbackUseEvenLighting
    }
    fun getFeedbackMovePhoneAway(): String {
        return this.feedbackMovePhoneAway
    }
    /**
     * Returns at the first differing field and compares Strings by content, since Kotlin's != on
     * Strings calls equals.
     */
    override fun equals(other: Any?): Boolean {
        // The identity check returns true before any field is read, so an object equals itself
        // even while fields are unset.
        if (this === other) return true
        // Because the class is final, only exact CaptureTexts instances pass, and null returns
        // false here. The smart cast lets the other object's private fields be read below. Past
        // this point, an unset field in either object makes the comparison throw.
        if (other !is CaptureTexts) return false
        if (this.accessibilityCancelButton != other.accessibilityCancelButton) return false
        if (this.accessibilityTorchButton != other.accessibilityTorchButton) return false
        if (this.actionOk != other.actionOk) return false
        if (this.actionImReady != other.actionImReady) return false
        if (this.actionTryAgain != other.actionTryAgain) return false
        if (this.actionContinue != other.actionContinue) return false
        if (this.actionTakePhoto != other.actionTakePhoto) return false
        if (this.actionRetakePhoto != other.actionRetakePhoto) return false
        if (this.actionAcceptPhoto != other.actionAcceptPhoto) return false
        if (this.actionConfirm != other.actionConfirm) return false
        if (this.actionSkipNfc != other.actionSkipNfc) return false
        if (this.cameraPermissionHeader != other.cameraPermissionHeader) return false
        if (this.cameraPermissionMessageEnroll != other.cameraPermissionMessageEnroll) return false
        if (this.cameraPermissionMessageAuth != other.cameraPermissionMessageAuth) return false
        if (this.cameraPermissionEnableCamera != other.cameraPermissionEnableCamera) return false
        if (this.cameraPermissionLaunchSettings != other.cameraPermissionLaunchSettings) return false
        if (this.feedbackCenterFace != other.feedbackCenterFace) return false
        if (this.feedbackFaceNotFound != other.feedbackFaceNotFound) return false
        if (this.feedbackFaceNotLookingStraightAhead != other.feedbackFaceNotLookingStraightAhead) return false
        if (this.feedbackFaceNotUpright != other.feedbackFaceNotUpright) return false
        if (this.feedbackHoldSteady != other.feedbackHoldSteady) return false
        if (this.feedbackMovePhoneAway != other.feedbackMovePhoneAway) return false
        if (this.feedbackMovePhoneCloser != other.feedbackMovePhoneCloser) return false
        if (this.feedbackMovePhoneToEyeLevel != other.feedbackMovePhoneToEyeLevel) return false
        if (this.feedbackUseEvenLighting != other.feedbackUseEvenLighting) return false
        if (this.idScanTypeSelectionHeader != other.idScanTypeSelectionHeader) return false
        if (this.idScanCaptureTapToFocusMessage != other.idScanCaptureTapToFocusMessage) return false
        if (this.idScanCaptureHoldSteadyMessage != other.idScanCaptureHoldSteadyMessage) return false
        if (this.instructionsHeaderReady1 != other.instructionsHeaderReady1) return false
        if (this.instructionsHeaderReady2 != other.instructionsHeaderReady2) return false
        if (this.instructionsMessageReady1 != other.instructionsMessageReady1) return false
        if (this.instructionsMessageReady2 != other.instructionsMessageReady2) return false
        if (this.presessionFrameYourFace != other.presessionFrameYourFace) return false
        if (this.positionFaceStraightInOval != other.positionFaceStraightInOval) return false
        if (this.presessionHoldSteady3 != other.presessionHoldSteady3) return false
        if (this.presessionHoldSteady2 != other.presessionHoldSteady2) return false
        if (this.presessionHoldSteady1 != other.presessionHoldSteady1) return false
        if (this.presessionRemoveDarkGlasses != other.presessionRemoveDarkGlasses) return false
        if (this.presessionNeutralExpression != other.presessionNeutralExpression) return false
        if (this.presessionConditionsTooBright != other.presessionConditionsTooBright) return false
        if (this.presessionBrightenYourEnvironment != other.presessionBrightenYourEnvironment) return false
        if (this.resultFaceScanUploadMessage != other.resultFaceScanUploadMessage) return false
        if (this.resultSuccessMessage != other.resultSuccessMessage) return false
        if (this.resultIdScanUploadMessage != other.resultIdScanUploadMessage) return false
        if (this.resultNfcUploadMessage != other.resultNfcUploadMessage) return false
        if (this.resultIdScanUnsuccessMessage != other.resultIdScanUnsuccessMessage) return false
        if (this.retryHeader != other.retryHeader) return false
        if (this.retrySubheaderMessage != other.retrySubheaderMessage) return false
        if (this.retrySubheaderMessageWithoutPhoto != other.retrySubheaderMessageWithoutPhoto) return false
        if (this.retryInstructionMessage1 != other.retryInstructionMessage1) return false
        if (this.retryInstructionMessage2 != other.retryInstructionMessage2) return false
        if (this.retryInstructionMessage3 != other.retryInstructionMessage3) return false
        if (this.retryYourImageLabel != other.retryYourImageLabel) return false
        if (this.retryIdealImageLabel != other.retryIdealImageLabel) return false
        // Reached only when all 54 pairs matched.
        return true
    }
    fun getActionAcceptPhoto(): String {
        return this.actionAcceptPhoto
    }
    fun getActionContinue(): String {
        return this.actionContinue
    }
    fun getActionImReady(): String {
        return this.actionImReady
    }
    /**
     * Companion properties back static state shared by every instance. The init block below
     * therefore runs once, when the class initialises, before toString can call decode.
     */
    companion object {
        /**
         * decodeName subtracts the bytes of this array. It is read only when the requested name is
         * longer than one character.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * decode passes this constant unchanged as the third argument of the per-character method
         * for every character of every label.
         */
        private const val DECODE_KEY = -5556163613196673866L
        /**
         * Shared read-only by all decode calls. Each call reads the slice from offset to offset +
         * length - 1, so offset + length must not exceed the table size, or the read throws
         * ArrayIndexOutOfBoundsException.
         */
        private val encodedChars: CharArray

        init {
            // The table size is 1403. The constant parts of the last label call, 1380 + 23, end
            // exactly at this size.
            val chars = CharArray(1403)
            // ISO-8859-1 encodes each char as one byte, and asCharBuffer joins each consecutive
            // byte pair into one table char in big-endian order, the ByteBuffer default.
            ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(chars, 0, 1403)
            encodedChars = chars
        }

        /**
         * Maps a Long to -1, 0 or 1. toString and decode use it to turn a platform value into a
         * small term of an argument.
         */
        private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        /**
         * NaN fails both comparisons, so it maps to -1, the same as a negative value.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * As with the Float overload, NaN maps to -1.
         */
        private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        // Decodes a label from the encoded character table; the per-character steps are methods
        // resolved at runtime and cached by numeric key. Failures inside invoked methods surface as their cause.
        private fun decode(key: Char, offset: Int, length: Int): String {
            try {
                // The CipherState position is the loop counter for both loops. The loops read it
                // but never increment it themselves.
                val cursor = CipherState()
                // Holds one Long per output char until the second loop narrows them.
                val decoded = LongArray(length)
                cursor.position = 0
                // This cache is shared across calls. Each method is resolved once under its fixed
                // key and reused afterwards without another reflective lookup.
                val cache = ReflectionCache.values
                // A length of zero skips both loops and returns an empty string without touching
                // the cache or reflection.
                while (cursor.position < length) {
                    val index = cursor.position
                    // The table char for this position is taken from the label's slice.
                    val encoded = encodedChars[offset + index]
                    // Looks up the first per-character method under its key and resolves it only
                    // on the first miss.
                    var charMethod = cache[-885876667]
                    if (charMethod == null) {
                        val resolved = ReflectionCache.loadClass(
                            signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 376,
                            KeyEvent.normalizeMetaState(0) + 36,
                            (signOf(SystemClock.elapsedRealtime()) + 31241).toChar()
                        ) as Class<*>
                        // getMethod finds only public methods. A missing one raises
                        // NoSuchMethodException, which has no cause, so the catch rethrows it
                        // unchanged. decodeName(-1, 0, 1) yields a one-character name, because
                        // lengthSeed 0 gives length 1.
                        charMethod = resolved.getMethod(decodeName(-1, 0, 1), Int::class.javaPrimitiveType)
                        cache[-885876667] = charMethod
                    }
                    // A null receiver works only for a static method. The char is passed as its
                    // code to match the int parameter, and the boxed result must be a Long, or the
                    // cast throws ClassCastException.
                    val mixed = (charMethod as Method).invoke(null, encoded.code) as Long
                    // The index within the label is widened to long to match the second parameter
                    // of the next method.
                    val position = cursor.position.toLong()
                    var keyMethod = cache[1900452394]
                    if (keyMethod == null) {
                        val resolved = ReflectionCache.loadClass(
                            63 - TextUtils.lastIndexOf("", '0', 0, 0),
                            39 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                        ) as Class<*>
                        // Resolved with four parameters, three longs and an int, which must match
                        // the method's declared signature exactly for getMethod to find it.
                        keyMethod = resolved.getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1900452394] = keyMethod
                    }
                    // The method receives the mixed value, the position within the label,
                    // DECODE_KEY and the label's key char. The same table char therefore reaches
                    // it with different arguments depending on its position and label.
                    decoded[index] = (keyMethod as Method).invoke(null, mixed, position, DECODE_KEY, key.code) as Long
                    // The advance method is called with the cursor in both argument slots. Both
                    // loops depend on it to move position forward; otherwise the loop condition
                    // never changes and the loop does not end.
                    var advanceMethod = cache[-895814892]
                    if (advanceMethod == null) {
                        val resolved = ReflectionCache.loadClass(
                            640 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                            ExpandableListView.getPackedPositionChild(0L) + 46,
                            (TextUtils.getOffsetBefore("", 0) + 12841).toChar()
                        ) as Class<*>
                        // Resolved with two Object parameters, so the call accepts any arguments
                        // without a cast.
                        advanceMethod = resolved.getMethod(decodeName(-1, 0, 0), Any::class.java, Any::class.java)
                        cache[-895814892] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                }
                // The output buffer is sized to the label length, the same as decoded.
                val chars = CharArray(length)
                // The reset makes the second loop walk the same indices from zero, again moved
                // forward only by the advance method.
                cursor.position = 0
                while (cursor.position < length) {
                    val index = cursor.position
                    // toInt then toChar keeps the low 16 bits. For example, 65601 becomes 65601 -
                    // 65536 = 65.
                    chars[index] = decoded[index].toInt().toChar()
                    // Normally the first loop has already cached this method. The check repeats so
                    // the loop still works if the entry is missing.
                    var advanceMethod = cache[-895814892]
                    if (advanceMethod == null) {
                        val resolved = ReflectionCache.loadClass(
                            639 - signOf(ExpandableListView.getPackedPositionForChild(0, 0)),
                            TextUtils.getTrimmedLength("") + 45,
                            (Color.blue(0) + 12841).toChar()
                        ) as Class<*>
                        advanceMethod = resolved.getMethod(decodeName(-1, 0, 0), Any::class.java, Any::class.java)
                        cache[-895814892] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                }
                // A new String copies the char buffer; toString then interns the result.
                return String(chars)
            } catch (e: Throwable) {
                // Any Throwable without a cause, such as an out-of-range table read, is rethrown
                // as itself.
                throw e.cause ?: e
            }
        }

        // Builds a method name from the byte table; each byte is taken as a char with high byte 0.
        private fun decodeName(start: Int, lengthSeed: Int, valueSeed: Int): String {
            // lengthSeed 0 gives length 1 and -1 gives 5. Any positive seed makes the length
            // negative, and ByteArray then throws NegativeArraySizeException.
            val length = 1 - lengthSeed * 4
            // This is the first output byte. valueSeed lowers it by six per unit.
            var value = 104 - valueSeed * 6
            // position is incremented before each read, so the first byte read from source is at
            // index start + 5.
            var position = start + 4
            val source = nameBytes
            val result = ByteArray(length)
            var index = 0
            // When source is null, the seed-based first byte is replaced by length minus the
            // starting position.
            if (source == null) {
                value = -position + length
            }
            // Each pass stores the current value and stops once length bytes are written.
            // Otherwise it reads the next source byte and derives the following value from it.
            while (true) {
                val next = index + 1
                // toByte keeps the low eight bits. For example, 300 is stored as 44.
                result[index] = value.toByte()
                if (next == length) {
                    // Masking with 0xff turns a negative byte into 128 to 255. For example, -24
                    // becomes char 232 rather than a negative code.
                    return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                }
                position++
                val current = source!![position]
                index = next
                // The byte is signed, so a byte of -16 raises the next value by 16 instead of
                // lowering it.
                value = -current + value
            }
        }
    }
}
