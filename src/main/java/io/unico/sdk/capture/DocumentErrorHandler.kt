package io.unico.sdk.capture

import android.content.Intent
import com.privora.acessobio_android.activities.SelfieXActivity

class DocumentErrorHandler(private val activity: SelfieXActivity, private val intent: Intent)
