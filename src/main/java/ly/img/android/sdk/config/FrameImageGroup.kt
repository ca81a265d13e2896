package ly.img.android.sdk.config

import frame.ImageGroupNative
import ly.img.android.pesdk.backend.decoder.ImageSource

@Structable
class FrameImageGroup {
    /**
     * The first (left or top side) image.
     */
    var startURI: AssetURI? = null

    /**
     * The optional middle (used for horizontal as well vertical layout modes) image.
     */
    var midURI: AssetURI? = null

    /**
     * The tile mode for the optional middle (used for horizontal as well vertical layout modes) image.
     */
    var midMode: FrameTileMode = FrameTileMode.REPEAT

    /**
     * The last (right or bottom side) image.
     */
    var endURI: AssetURI? = null

    /**
     * Being lazy, this is built on first access of native, so later changes to the URIs or midMode
     * are not reflected.
     */
    private val nativeDelegate = lazy {
        ImageGroupNative(
            startURI?.let { ImageSource.create(it.uri) },
            midURI?.let { ImageSource.create(it.uri) },
            midMode.native,
            endURI?.let { ImageSource.create(it.uri) }
        )
    }

    /**
     * @hidden
     * @internal
     */
    val native: ImageGroupNative by nativeDelegate
}
