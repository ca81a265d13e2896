/*
 * Writes the configured overlays and blend modes into a SettingsList. When items is set, each item
 * is registered with the asset config, and the panel list is replaced by a none entry followed by
 * the items in their given order. blendModes narrows the existing blend options. A
 * NoClassDefFoundError from missing overlay classes at run time ends the call quietly.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.OverlayConfig
import ly.img.android.pesdk.backend.model.constant.BlendMode as NativeBlendMode
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.panels.item.OverlayItem as OverlayPanelItem
import overlay.OverlayTitles

/**
 * Overlay tool settings: the overlay images, listed after the none entry (null keeps the list), and
 * the blend modes offered, in the overlay tool's order (null keeps them all).
 */
class OverlayClass {
  var items: Array<OverlayItem>? = null
  var blendModes: Array<BlendMode>? = null

  fun applyOn(settingsList: SettingsList) {
    try {
      val uiConfigOverlay = settingsList.getSettings(UiConfigOverlay::class.java) as UiConfigOverlay
      items?.let { items ->
        val assetConfig = settingsList.assetConfig
        // The none asset is registered before the list is built, because the first panel item uses
        // its source.
        assetConfig.addAsset(OverlayConfig.NONE)
        uiConfigOverlay.setOverlays(listOf(OverlayPanelItem("imgly_overlay_none", OverlayTitles.NONE_TITLE, OverlayConfig.NONE.overlaySource)) +
          items.map { item ->
            val id = item.identifier ?: throw RuntimeException("Overlay item must have an identifier")
            // An item without an identifier or overlayURI throws RuntimeException, which isn't
            // caught here. Assets of the items before it stay registered, but the panel list is
            // not replaced.
            val source = ImageSource.create(item.overlayURI?.uri ?: throw RuntimeException("Overlay item must have an overlayURI"))
            // With no defaultBlendMode the overlay uses NativeBlendMode.NORMAL.
            assetConfig.addAsset(true, OverlayConfig(id, source, item.defaultBlendMode?.native ?: NativeBlendMode.NORMAL, 0.5f))
            OverlayPanelItem(id, item.name, source)
          })
      }
      blendModes?.let { modes ->
        val natives = modes.map { it.native }
        // Keeps only the options whose mode appears in the array, so an empty array removes every
        // option.
        uiConfigOverlay.blendOptions.retainAll { it.mode in natives }
      }
    } catch (ignore: NoClassDefFoundError) {
    }
  }
}
