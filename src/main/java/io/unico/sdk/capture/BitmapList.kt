package io.unico.sdk.capture

import android.graphics.Bitmap

/** The bitmaps of a camera session (EmptyBitmapFactory gives none; CameraSessionBuilder builds the capture service with them as its dependency). */
class BitmapList(bitmaps: List<Bitmap>) : CaptureDependency
