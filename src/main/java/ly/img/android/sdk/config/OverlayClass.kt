package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay

/**
 * Overlay tool settings: the blend modes offered, in the overlay tool's order. Null keeps them all.
 */
class OverlayClass {
  var blendModes: Array<BlendMode>? = null

  fun applyOn(settingsList: SettingsList) {
    try {
      blendModes?.let { modes ->
        val natives = modes.map { it.native }
        (settingsList.getSettings(UiConfigOverlay::class.java) as UiConfigOverlay).blendOptions.retainAll { it.mode in natives }
      }
    } catch (ignore: NoClassDefFoundError) {
    }
  }
}
