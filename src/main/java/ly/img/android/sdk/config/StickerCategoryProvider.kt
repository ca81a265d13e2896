package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.panels.item.PanelItem

/**
 * A sticker category whose stickers come from the GIF feed: its key and search options.
 */
class StickerCategoryProvider {
  var apiKey: String? = null
  var rating: String? = null
  var language: String? = null

  /**
   * Hands the feed options to the settings the feed reads, before [categoryItem] is shown.
   */
  fun applyOn(settingsList: SettingsList, categoryItem: PanelItem?) {
    try {
      (settingsList.getSettings(GiphySettings::class.java) as GiphySettings).also {
        apiKey?.let { value -> it.apiKey = value }
        rating?.let { value -> it.rating = value }
        language?.let { value -> it.language = value }
      }
    } catch (ignore: NoClassDefFoundError) {
    }
  }
}
