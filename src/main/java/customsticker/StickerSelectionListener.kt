package customsticker

import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Hears of a sticker chosen in a custom sticker fragment.
 */
interface StickerSelectionListener {
    fun onStickerSelected(source: ImageSource)
}
