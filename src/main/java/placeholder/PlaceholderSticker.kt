package placeholder

import ly.img.android.DefaultImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.StickerCategory

/**
 * An empty sticker category that a configuration names by its identifier and fills (name,
 * thumbnail, stickers, a provider).
 */
class PlaceholderSticker : StickerCategory(
    "imgly_sticker_category_placeholder",
    null,
    ImageSource.create(DefaultImageResources.DEFAULT_THUMBNAIL),
    ArrayList()
)
