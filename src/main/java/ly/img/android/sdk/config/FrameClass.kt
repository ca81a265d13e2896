/*
 * Applies a deserialized frame setup to an editor SettingsList. The optional actions array
 * rebuilds the frame tool's option list. The optional items array rebuilds its frame list, where
 * each item either reuses a frame-pack entry with the same identifier or registers a new
 * FrameConfig asset. When items is null, the frame-pack entries are used as they are. If frame
 * support classes are absent at runtime, the method silently does nothing.
 */
package ly.img.android.sdk.config

import datasource.DataSourceIdItemList
import drawables.ConfigConstants
import transform.Transform
import framepack.FrameDefaults
import framepack.getFramePack
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FrameConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.panels.item.AssetItemData
import ly.img.android.pesdk.ui.panels.item.OptionToolItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import resids.NoneIcons
import resids.ToolIconIds

@Structable
class FrameClass {
    /**
     * Null means the frame list becomes the frame-pack defaults; otherwise these items, after a
     * leading none entry, define the entire list.
     */
    var items: Array<FrameItem>? = null

    /**
     * Null leaves the existing option list untouched, while an empty array clears it.
     */
    var actions: Array<FrameAction>? = null

    /**
     * @hidden
     * @internal
     */
    fun applyOn(settingsList: SettingsList) {
        // Only NoClassDefFoundError is caught here, so the RuntimeExceptions thrown for malformed
        // items still propagate to the caller.
        try {
            val defaultFrames = DataSourceIdItemList<PanelItem>()
            // On failure defaultFrames stays empty, so every configured item takes the new-asset
            // path and a null items array yields an empty frame list.
            try {
                // First we try to load the default frames, the frame pack may be missing.
                defaultFrames.addAll(getFramePack())
            } catch (err: NoClassDefFoundError) {
                // The frame pack is missing, so there are no default frames.
            }

            val frameConfig = settingsList.assetConfig

            val frameState = (settingsList.getSettings(UiConfigFrame::class.java) as UiConfigFrame)

            actions?.let { actions ->
                val differentFrameActions = frameState.optionList
                // Clearing first makes the toolbar order follow the actions array exactly; a
                // repeated action is added twice.
                differentFrameActions.clear()
                actions.forEach { frameAction ->
                    val item = when (frameAction) {
                        FrameAction.OPACITY -> OptionToolItem(4, ToolIconIds.opacity, ImageSource.create(ConfigConstants.imgly_icon_tool_opacity))
                        FrameAction.REPLACE -> OptionToolItem(5, ToolIconIds.replace, ImageSource.create(ConfigConstants.imgly_icon_tool_replace))
                        FrameAction.WIDTH -> OptionToolItem(3, ToolIconIds.width, ImageSource.create(ConfigConstants.imgly_icon_tool_width))
                    }
                    differentFrameActions.add(item)
                }
            }

            val items = items
            if (items == null) {
                // The defaults are passed as they are, with no none entry prepended.
                frameState.setFrameList(defaultFrames)
            } else {
                val iterator = frameState.frameList

                // After clearing, the none item is added first, so it always sits at position
                // zero.
                iterator.clear()

                // Add the none item
                iterator.addItem(AssetItemData("imgly_frame_none", FrameDefaults.frameNoneTitle, ImageSource.create(NoneIcons.frameNone)))

                items.forEach { item ->
                    val id = item.identifier ?: throw RuntimeException("Frame item must have an identifier")
                    val item2 = defaultFrames.findById<AssetItemData>(id)

                    // apply changes the pack entry itself, and only the name and thumbnail that
                    // are given replace its values.
                    val option: AssetItemData = item2?.apply {
                        item.name?.let { name = it }
                        item.thumbnailURI?.let { imageUri ->
                            imageUri.uri?.let {
                                thumbnailSource = ImageSource.create(it)
                            }
                        }
                    } ?: run {
                        // Only frames without a pack match need image groups; sides left unset are
                        // passed to Transform as null.
                        val imageGroups = item.imageGroups ?: throw RuntimeException("Frame image groups must be non null")
                        frameConfig.addAsset(
                            true,
                            FrameConfig(
                                id,
                                Transform(
                                    item.layoutMode.native,
                                    imageGroups.top?.native,
                                    imageGroups.left?.native,
                                    imageGroups.right?.native,
                                    imageGroups.bottom?.native
                                ),
                                item.relativeScale,
                                false
                            )
                        )

                        // When thumbnailURI is null, the new entry gets a null thumbnail source.
                        AssetItemData(id, item.name, item.thumbnailURI?.let { thumbUri ->
                            ImageSource.create(thumbUri.uri)
                        })
                    }
                    iterator.addItem(option)
                }
            }
        } catch (err: NoClassDefFoundError) {
            // Frame support is not available.
        }
    }
}
