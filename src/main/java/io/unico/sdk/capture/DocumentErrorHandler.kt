/*
 * Built from a SelfieXActivity and an Intent, and keeps neither as a property.
 */
package io.unico.sdk.capture

import android.content.Intent
import com.privora.acessobio_android.activities.SelfieXActivity

class DocumentErrorHandler(activity: SelfieXActivity, intent: Intent)
