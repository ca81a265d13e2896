package prostickers

import ly.img.android.DefaultImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.StickerCategory

/**
 * The pro sticker category. This app ships no pro sticker images, so the category holds the
 * stickers a configuration lists under its identifier and none of its own.
 */
object ProStickerSource {
    @JvmStatic
    fun sticker() = StickerCategory(
        "imgly_sticker_category_pro",
        "Pro",
        ImageSource.create(DefaultImageResources.DEFAULT_THUMBNAIL),
        ArrayList(stickerPack())
    )

    @JvmStatic
    fun stickerPack(): List<ImageStickerItem> = emptyList()
}
