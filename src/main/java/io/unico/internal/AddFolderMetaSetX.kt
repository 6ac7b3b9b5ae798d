/*
 * Exposes a codec's name as a (MediaCodecInfo) -> String function; invoke forwards to a private
 * lambda that reads MediaCodecInfo.name.
 */
package io.unico.internal

import android.media.MediaCodecInfo

internal object AddFolderMetaSetX : Function1<MediaCodecInfo, String> {

    private val codecName = fun (mediaCodecInfo: MediaCodecInfo): String {
        return mediaCodecInfo.name
    }

    override fun invoke(mediaCodecInfo: MediaCodecInfo): String {
        return codecName(mediaCodecInfo)
    }
}
