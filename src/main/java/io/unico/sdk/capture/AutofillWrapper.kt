package io.unico.sdk.capture

import io.unico.sdk.capture.getAccessibilityNodeProvider as NodeProvider

/** What AutofillProviderLambda builds on the [NodeProvider] the service locator holds. */
class AutofillWrapper(provider: NodeProvider)
