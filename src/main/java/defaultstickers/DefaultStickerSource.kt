/*
 * Builds the smart sticker category from the stickers that the smart sticker factory creates.
 */
package defaultstickers

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.smart.SmartStickerFactory
import ly.img.android.pesdk.backend.sticker_smart.DefaultClockSticker
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.StickerCategory

/**
 * The default sticker category: the smart stickers (weekday, date, time, clock).
 */
object DefaultStickerSource {
    /**
     * The category's icon is the clock sticker and its entries are a copy of stickerPack().
     */
    @JvmStatic
    fun sticker() = StickerCategory(
        "imgly_sticker_category_smart",
        "Smart",
        ImageSource.create(DefaultClockSticker::class.java),
        ArrayList(stickerPack())
    )

    /**
     * Factory results that are not image sticker items are dropped.
     */
    @JvmStatic
    fun stickerPack(): List<ImageStickerItem> = SmartStickerFactory.createStickers().filterIsInstance<ImageStickerItem>()
}
