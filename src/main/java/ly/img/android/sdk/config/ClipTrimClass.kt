/*
 * Rebuilds the trim view's quick option list from the configured canvas actions, adding the delete
 * icon and the drawable item only for the actions that are present.
 */
package ly.img.android.sdk.config

import resources.ColorOption
import resources.ConfigConstants
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.DrawableItem

class ClipTrimClass {
  var canvasActions: Array<CanvasAction>? = null

  fun applyOn(settingsList: SettingsList) {
    (settingsList.getSettings(UiConfigComposition::class.java) as UiConfigComposition).run {
      // A null canvasActions leaves the existing list untouched, while a non-null one, even an
      // empty one, clears the list first.
      canvasActions?.let { canvasActions ->
        CanvasActionCategory.addGroups(
          list = quickOptionListTrimView.apply { clear() },
          groups = listOf(
            listOf(
              IconItem(3, ColorOption.COMPOSITION_OPTION, ImageSource.create(ConfigConstants.ic_delete_24dp)).takeIf {
            canvasActions.contains(CanvasAction.DELETE) }
            ),
            listOf(
              DrawableItem(2, ColorOption.COMPOSITION_OPTION, ImageSource.create(ConfigConstants.ic_add_video_24dp)).takeIf {
                  canvasActions.contains(CanvasAction.PLAY_PAUSE) }
            ),
            listOf(),
          )
        )
      }
    }
  }
}
