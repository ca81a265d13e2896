/*
 * Indexes all codecs on the device. The platform list is queried once, on first use, and later
 * counts and lookups read that cached array.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList

internal object MediaCodecListCompat {

    private val mediaCodecList by lazy { MediaCodecList(MediaCodecList.ALL_CODECS) }
    private val mediaCodecCache by lazy { mediaCodecList.codecInfos }
    val codecCount by lazy { mediaCodecCache.size }

    operator fun get(index: Int): MediaCodecInfo {
        return mediaCodecCache[index]
    }

}
