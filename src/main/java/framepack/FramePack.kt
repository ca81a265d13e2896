package framepack

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.AssetItemData
import ly.img.android.pesdk.ui.panels.item.PanelItem
import resids.NoneIcons

/**
 * The frame tool's default list. This app ships no frame images, so it holds the "no frame" entry.
 */
fun getFramePack(): List<PanelItem> = listOf(
    AssetItemData("imgly_frame_none", FrameDefaults.frameNoneTitle, ImageSource.create(NoneIcons.frameNone))
)
