package io.unico.sdk.capture

/** What a ContentLoader loads. */
interface Content
