/*
 * Applies composition settings to a video editor configuration. It rebuilds the composition quick
 * option list from the canvas actions, fills the video library's clip lists from the configured
 * categories, and then hands over to the clip trim settings. Nothing changes unless the settings
 * list is configured for VESDK, and a missing class silently skips the remaining steps.
 */
package ly.img.android.sdk.config

import android.util.Log
import resources.ColorOption
import resources.ConfigConstants
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.AddVideoClipItem
import ly.img.android.pesdk.ui.panels.item.ListItem
import ly.img.android.pesdk.ui.panels.item.VideoItem
import datasource.DataSourceIdItemList

class CompositionClass {
  var canvasActions: Array<CanvasAction>? = null
  /**
   * Adds an AddVideoClipItem in front of the categories or, when there are no categories, sets
   * allowAddVideoClips.
   */
  var personalVideoClips = false
  var clipTrim: ClipTrimClass? = null

  var categories: Array<VideoClipCategory>? = null

  fun applyOn(settingsList: SettingsList) {
    try {
      if (settingsList.config === EditorType.VESDK) {
        (settingsList.getSettings(UiConfigComposition::class.java) as UiConfigComposition).run {
          // Only a non-null canvasActions clears and refills quickOptionList; the first and last
          // groups stay empty, and the middle one holds the drawable only for PLAY_PAUSE.
          canvasActions?.let { canvasActions ->
            CanvasActionCategory.addGroups(
              list = quickOptionList.apply { clear() },
              groups = listOf(
                listOf(),
                listOf(DrawableItem(0, ColorOption.COMPOSITION_OPTION,
                  ImageSource.create(ConfigConstants.ic_add_video_24dp)).takeIf {
                      canvasActions.contains(CanvasAction.PLAY_PAUSE) }
                ),
                listOf()
              )
            )
          }
        }


        (settingsList.getSettings(UiConfigVideoLibrary::class.java) as UiConfigVideoLibrary).apply {
          // Both lists start empty here and are looked up by id before a category group is built
          // from its own items.
          val mapOfList = DataSourceIdItemList<PanelItem>()
          val cache = DataSourceIdItemList<VideoItem>()
          // Null or empty categories leave videoClipLists as it is and fall through to the elvis
          // branch below, which only sets allowAddVideoClips.
          categories?.takeIf { it.isNotEmpty() }?.let { configFilterCategories ->
            val groups = videoClipLists
            groups.clear()
            // The add-clip entry goes in first so that it comes before every category group.
            if (personalVideoClips) {
              groups.addItem(AddVideoClipItem())
            }

            // A category without an identifier aborts the whole apply with a RuntimeException,
            // which the NoClassDefFoundError catch does not stop, and any groups already added
            // stay in the list.
            configFilterCategories.forEach { category ->
                val key = category.identifier
                ?: throw RuntimeException("Filter category must have an id")
                val filterGroup = mapOfList.findById<PanelItem>(key)
                if (filterGroup != null) {
                  groups.addItem(filterGroup)
                } else {
                  // Each item resolves to a cached VideoItem with the same identifier when one
                  // exists, otherwise to its own nativeItem; a category with null items adds no
                  // group and is only logged.
                  category.items?.map { filter ->
                      (cache.findById<VideoItem>(filter.identifier) ?: filter.nativeItem)
                  }?.let { filterItems ->
                      val thumbnail = category.thumbnailURI?.uri?.let { uri -> ImageSource.create(uri) }
                      // Groups without a thumbnail use the constructor without an image source
                      groups.addItem(
                        if (thumbnail != null) ListItem(key, category.name ?: "", thumbnail, filterItems)
                        else ListItem(key, category.name ?: "", filterItems)
                      )
                  } ?: Log.i(
                    "ConfigLoader",
                    "Does not found filter category with id $key"
                  )
              }
            }
          } ?: try {
            (settingsList.getSettings(UiConfigComposition::class.java) as UiConfigComposition).allowAddVideoClips = personalVideoClips
          } catch (e: NoClassDefFoundError) {
              // In case the dependency is not included we just want to ignore it
          }
        }

        // Runs last, after the library lists have been set up.
        clipTrim?.applyOn(settingsList)
      }
    } catch (e: NoClassDefFoundError) {
        // In case the dependency is not included we just want to ignore it
    }
  }
}
