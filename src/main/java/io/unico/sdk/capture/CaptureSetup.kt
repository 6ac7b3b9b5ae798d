package io.unico.sdk.capture

import android.content.Context

/**
 * Builds the shared fields instance with a new navigation handler
 */
object CaptureSetup {
  /**
   * Attaches a new navigation handler to the shared fields instance
   *
   * @param context a context
   * @param api the capture api
   * @param sdkSettings the SDK settings
   */
  @JvmStatic
  fun initialize(context: Context, api: CaptureApi, sdkSettings: SdkSettings): CaptureFields {

    val fields = CaptureFields.instance
    fields.setHandler(NavigationHandler(context, api, null, sdkSettings))
    return fields
  }
}
