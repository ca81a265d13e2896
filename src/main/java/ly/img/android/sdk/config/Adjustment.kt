/*
 * Copies optional adjustment settings onto the adjustment panel's item list in SettingsList. When
 * items is set, the list is rebuilt: an optional reset slider first, then one slider per requested
 * tool, in the given order. When items is null, the existing list is kept, and only the reset
 * slider is removed if showResetButton is false. A NoClassDefFoundError is caught, so the call
 * does nothing when the UI config classes cannot be loaded.
 */
package ly.img.android.sdk.config

import adjustments.AdjustmentIcon
import adjustments.AdjustmentLabel
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.pesdk.ui.panels.item.SliderItem
import config.ConfigConstants

public class Adjustment {
  /**
   * A null value leaves the panel's current items in place. An empty array clears them, apart from
   * the reset slider.
   */
  public var items: Array<AdjustmentTool>? = null
  /**
   * Only an explicit false hides the reset slider. Null behaves like true.
   */
  public var showResetButton: Boolean? = null

  public fun applyOn(settingsList: SettingsList) {
    try {
      (settingsList.getSettings(UiConfigAdjustment::class.java) as UiConfigAdjustment).items.also { optionList ->
        items?.also { items ->
          optionList.clear()
          // Both null and true add the reset slider ahead of the tools.
          if (showResetButton != false) {
            optionList.add(SliderItem(14, AdjustmentLabel.reset,
                ImageSource.create(ConfigConstants.resetIcon)
            ))
          }
          // Each array entry adds its own slider, so a repeated tool appears twice.
          items.forEach { item ->
            optionList.add(
                when (item) {
                  AdjustmentTool.BLACKS -> SliderItem(12, AdjustmentLabel.blacks,
                      ImageSource.create(AdjustmentIcon.blacks)
                  )
                  AdjustmentTool.BRIGHTNESS -> SliderItem(7, AdjustmentLabel.brightness,
                      ImageSource.create(AdjustmentIcon.brightness)
                  )
                  AdjustmentTool.CLARITY -> SliderItem(4, AdjustmentLabel.clarity,
                      ImageSource.create(AdjustmentIcon.clarity)
                  )
                  AdjustmentTool.CONTRAST -> SliderItem(5, AdjustmentLabel.contrast,
                      ImageSource.create(AdjustmentIcon.contrast)
                  )
                  AdjustmentTool.EXPOSURE -> SliderItem(10, AdjustmentLabel.exposure,
                      ImageSource.create(AdjustmentIcon.exposure)
                  )
                  AdjustmentTool.GAMMA -> SliderItem(3, AdjustmentLabel.gamma,
                      ImageSource.create(AdjustmentIcon.gamma)
                  )
                  AdjustmentTool.HIGHLIGHTS -> SliderItem(9, AdjustmentLabel.highlights,
                      ImageSource.create(AdjustmentIcon.highlights)
                  )
                  AdjustmentTool.SATURATION -> SliderItem(6, AdjustmentLabel.saturation,
                      ImageSource.create(AdjustmentIcon.saturation)
                  )
                  AdjustmentTool.SHADOWS -> SliderItem(11, AdjustmentLabel.shadows,
                      ImageSource.create(AdjustmentIcon.shadows)
                  )
                  AdjustmentTool.SHARPNESS -> SliderItem(15, AdjustmentLabel.sharpness,
                      ImageSource.create(AdjustmentIcon.sharpness)
                  )
                  AdjustmentTool.TEMPERATURE -> SliderItem(8, AdjustmentLabel.temperature,
                      ImageSource.create(AdjustmentIcon.temperature)
                  )
                  AdjustmentTool.WHITES -> SliderItem(13, AdjustmentLabel.whites,
                      ImageSource.create(AdjustmentIcon.whites)
                  )
                }
            )
          }
        } ?: run {
          // This path runs only when items is null, so existing tool sliders stay and only the
          // reset entry is filtered out.
          if (showResetButton == false) {
            // 14 is the id of the reset item
            optionList.removeAll { (it as SliderItem).type == 14 }
          }
        }
      }
    } catch (nc: NoClassDefFoundError) {
    }
  }
}
