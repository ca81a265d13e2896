/*
 * Wraps a MediaCodec so its input buffers can be fetched by index with bracket syntax, and a
 * negative index yields null.
 */
package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec

import java.nio.ByteBuffer

import ly.img.android.pesdk.backend.encoder.AudioCodec

internal class InputBufferCompat(var currentDecoder: MediaCodec) {

    operator fun get(index: Int): ByteBuffer? {
        return if (index >= 0) currentDecoder.getInputBuffer(index) else null
    }

    constructor(audioCodec: AudioCodec) : this(audioCodec.mediaCodec)
}
