package io.unico.liveness.sdk.core.model

/** The liveness actions a capture asks of the user (one R.string.action_*_go each, and OneShot). */
enum class OzAction { Smile, Blink, HeadUp, HeadDown, HeadLeft, HeadRight, Scan, ZoomIn, ZoomOut, OneShot }
