package io.unico.sdk.capture

/** What a dispatchSetPressed call answers with. */
interface getFilterTouchesWhenObscured
