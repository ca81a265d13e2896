/*
 * A sticker-tool option whose label and icon are looked up by type in two fixed maps that share
 * their keys. The type goes on to OptionItem with the found values. CREATOR restores items from a
 * Parcel, which goes straight to OptionItem.
 */
package ly.img.android.pesdk.ui.panels.item

import adjustments.AdjustmentIcon
import adjustments.AdjustmentLabel
import android.os.Parcel
import android.os.Parcelable
import drawables.ConfigConstants
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import resids.ToolIconIds

/**
 * An adjustment option of the sticker tool, told apart by its type, with the label and icon of
 * that type.
 */
open class AdjustmentItem : OptionItem {

  /**
   * A type missing from both maps, such as 15, gets label 0 and a null thumbnail instead of
   * failing. Type 12 gets AdjustmentLabel.brightness with an image source made from
   * AdjustmentIcon.brightness.
   */
  constructor(type: Int) : super(type, labels[type] ?: 0, icons[type]?.let { ImageSource.create(it) })

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    // 14 replace, 13 opacity, 12 brightness, 10 contrast, 11 saturation, 16 sprite duration.
    private val labels = mapOf(14 to ToolIconIds.replace, 13 to ToolIconIds.opacity, 12 to AdjustmentLabel.brightness,
        10 to AdjustmentLabel.contrast, 11 to AdjustmentLabel.saturation, 16 to R.string.imgly_sticker_option_duration)
    // Keyed by the same six types as labels, so every listed type has both a label and an icon.
    private val icons = mapOf(14 to ConfigConstants.imgly_icon_tool_replace, 13 to ConfigConstants.imgly_icon_tool_opacity,
        12 to AdjustmentIcon.brightness, 10 to AdjustmentIcon.contrast, 11 to AdjustmentIcon.saturation, 16 to R.drawable.imgly_icon_option_duration)

    // Restores through the protected constructor.
    @JvmField
    val CREATOR: Parcelable.Creator<AdjustmentItem> = object : Parcelable.Creator<AdjustmentItem> {
      override fun createFromParcel(source: Parcel) = AdjustmentItem(source)
      override fun newArray(size: Int) = arrayOfNulls<AdjustmentItem>(size)
    }
  }
}
