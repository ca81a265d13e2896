/*
 * Applies an audio configuration to a video editor SettingsList: canvasActions rebuild the audio
 * quick option bar, and categories rebuild the list of audio track categories, with each new
 * clip's asset registered in the asset config. Both arrays must be set before applyOn, which reads
 * them once.
 */
package ly.img.android.sdk.config

import android.util.Log
import bp.ColorOption
import bp.ConfigConstants
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.panels.item.AudioClipItem
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.DataListItem
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import datasource.DataSourceIdItemList

class AudioClass {

	var canvasActions: Array<CanvasAction>? = null

	var categories: Array<AudioClipCategory>? = null

	fun applyOn(settingsList: SettingsList) {
		// Silently skipped when the required classes are not available
		try {
			// Any other editor type leaves the settings untouched.
			if (settingsList.config != EditorType.VESDK) {
				return
			}

			(settingsList.getSettings(UiConfigAudio::class.java) as UiConfigAudio).apply {
				val canvasActions = this@AudioClass.canvasActions
				if (canvasActions != null) {
					// The quick option bar is cleared and refilled with a delete group and a
					// play/pause group; an action missing from canvasActions turns its item into
					// null through takeIf. When canvasActions is null the existing bar is kept.
					CanvasActionCategory.addGroups(list = quickOptionList.apply { clear() }, groups = listOf(
							listOf(
									IconItem(
											1,
											ColorOption.LY_IMG_STICKER_TOOL1,
											ImageSource.create(ConfigConstants.ICON_DELETE)).takeIf { canvasActions.contains(CanvasAction.DELETE) }
							),
							listOf(
									DrawableItem(
											0,
											ColorOption.LY_IMG_STICKER_TOOL1,
											ImageSource.create(ConfigConstants.ICON_PLAY_PAUSE_OPTION)).takeIf { canvasActions.contains(CanvasAction.PLAY_PAUSE) }
							),
							emptyList<IconItem>()
					))
				}

				val assetList = DataSourceIdItemList<PanelItem>()
				val itemList = DataSourceIdItemList<AudioClipItem>()

				(this@AudioClass.categories ?: return).also { categories ->
					val assetConfig = settingsList.assetConfig


					audioTrackLists.clear()

					for (audioCategory in categories) {
						// A category without an identifier throws; only NoClassDefFoundError is
						// caught, so this escapes applyOn after earlier categories were already
						// added.
						val id = audioCategory.identifier
								?: throw RuntimeException("Filter category must have an id")

						val cachedList = assetList.findById<PanelItem>(id)
						if (cachedList != null) {
							audioTrackLists.addItem(cachedList)
							continue
						}

						val nativeCategoryList = audioCategory.items
						if (nativeCategoryList == null) {
							Log.i("ConfigLoader", "Does not found filter category with id $id")
							continue
						}

						val asItemList = nativeCategoryList.map {
							val item = itemList.findById<AudioClipItem>(it.identifier)
							// A clip not found in itemList has its asset registered in the asset
							// config before its item is used.
							item ?: run {
								assetConfig.addAsset(true, it.nativeAsset)
								it.nativeItem
							}
						}

						val iconSource = audioCategory.thumbnailURI?.uri?.let { ImageSource.create(it) }
						val title = audioCategory.name ?: ""

						// Without a thumbnail the category is added with no icon; a missing name
						// gives an empty title.
						if (iconSource != null) {
							audioTrackLists.addItem(DataListItem(id, title, iconSource, asItemList))
						} else {
							audioTrackLists.addItem(DataListItem(id, title, asItemList))
						}
					}
				}
			}
		} catch (e: NoClassDefFoundError) {
		}
	}
}
