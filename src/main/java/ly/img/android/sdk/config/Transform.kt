package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAspect

/**
 * Transform tool settings.
 */
class Transform {
  /**
   * False takes the free crop entry out of the aspect list.
   */
  var allowFreeCrop: Boolean? = null

  fun applyOn(settingsList: SettingsList) {
    try {
      if (allowFreeCrop == false) {
        (settingsList.getSettings(UiConfigAspect::class.java) as UiConfigAspect).aspects.removeAll { it?.id == "imgly_crop_free" }
      }
    } catch (ignore: NoClassDefFoundError) {
    }
  }
}
