package io.unico.sdk.capture

/** A model the API client sends or receives as JSON. */
interface ApiModel
