/*
 * Holds the configuration of one audio clip and turns it on demand into the SDK's AudioTrackAsset
 * and AudioClipItem, each built once on first access through lazy delegates.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.ui.panels.item.AudioClipItem

class AudioClip {

    var identifier: String? = null

    var title: String? = null

    var artist: String? = null

    var duration: Int = -1

    var thumbnailURI: AssetURI? = null

    var audioURI: AssetURI? = null

    /**
     * Built on the first read of nativeAsset, so fields changed afterwards are not reflected; a
     * missing identifier or audioURI throws here, and a duration of -1 is passed on as is.
     */
    private val nativeAssetLazy = lazy {
        val id = identifier ?: throw RuntimeException("AudioClip needs a identifier")
        val uri = audioURI?.uri ?: throw RuntimeException("AudioClip needs a valid audioURI")

        AudioTrackAsset(id, AudioSource.create(uri), title, artist, duration)
    }

    /**
     * Only identifier is required; without a thumbnail the item gets a null image source.
     */
    private val nativeItemLazy = lazy {
        val id = identifier ?: throw RuntimeException("AudioClip needs a identifier")
        val uri = thumbnailURI?.uri

        AudioClipItem(id, uri?.let { ImageSource.create(it) })
    }

    val nativeAsset: AudioTrackAsset by nativeAssetLazy

    val nativeItem: AudioClipItem by nativeItemLazy
}
