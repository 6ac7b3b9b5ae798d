package io.unico.liveness.sdk.network.model

/** A media file of a server folder, as the server lists it; the SDK only passes these entries on. */
class Media
