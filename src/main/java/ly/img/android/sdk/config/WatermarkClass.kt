/*
 * Applies the configured watermark to the WatermarkSettings of a SettingsList. Each non-null field
 * sets one property, and each alignment maps onto the settings alignment of the same name. A
 * NoClassDefFoundError from missing classes at run time is caught, and the call then ends without
 * effect.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * The watermark drawn onto the export: its image, size and inset (fractions of the output) and
 * alignment. Null values leave the settings as they are.
 */
class WatermarkClass {
  var watermarkURI: AssetURI? = null
  var size: Float? = null
  var inset: Float? = null
  var alignment: WatermarkAlignment? = null

  fun applyOn(settingsList: SettingsList) {
    try {
      (settingsList.getSettings(WatermarkSettings::class.java) as WatermarkSettings).apply {
        // Only a watermarkURI whose uri is non-null replaces the image.
        watermarkURI?.uri?.let { image = ImageSource.create(it) }
        // The this@WatermarkClass label is needed because apply makes WatermarkSettings the
        // receiver. Without it, alignment and any other like-named member would resolve to the
        // settings' own property.
        this@WatermarkClass.size?.let { setSize(it) }
        this@WatermarkClass.inset?.let { setInset(it) }
        this@WatermarkClass.alignment?.let {
          alignment = when (it) {
            WatermarkAlignment.BOTTOM_LEFT -> WatermarkSettings.Alignment.BOTTOM_LEFT
            WatermarkAlignment.BOTTOM_RIGHT -> WatermarkSettings.Alignment.BOTTOM_RIGHT
            WatermarkAlignment.CENTER -> WatermarkSettings.Alignment.CENTER
            WatermarkAlignment.TOP_LEFT -> WatermarkSettings.Alignment.TOP_LEFT
            WatermarkAlignment.TOP_RIGHT -> WatermarkSettings.Alignment.TOP_RIGHT
          }
        }
      }
    } catch (ignore: NoClassDefFoundError) {
    }
  }
}
