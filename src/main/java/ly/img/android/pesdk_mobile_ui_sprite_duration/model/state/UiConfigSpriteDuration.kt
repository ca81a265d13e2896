/*
 * Holds the UI settings of the sprite duration tool as a parcelable ImglySettings object with one
 * delegated setting: the quick option list. That list is the property's default value, built by
 * passing three groups to CanvasActionCategory.addGroups: an empty group, a play/pause item, and
 * undo and redo items. Default construction passes a null parcel. CREATOR rebuilds the object from
 * a Parcel through that same constructor.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.model.state

import android.os.Parcel
import android.os.Parcelable

import uiresources.ConfigConstants
import uiresources.Strings

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

/**
 * UI configuration of the sprite duration tool.
 */
open class UiConfigSpriteDuration @JvmOverloads constructor(
    parcel: Parcel? = null
) : ImglySettings(parcel) {

  /**
   * Reports these settings as not revertible; the option list is tool configuration rather than
   * edit state.
   */
  override fun isRevertible(): Boolean {
    return false
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<UiConfigSpriteDuration> {
      override fun newArray(size: Int): Array<UiConfigSpriteDuration?> {
        return arrayOfNulls(size)
      }

      override fun createFromParcel(source: Parcel): UiConfigSpriteDuration {
        return UiConfigSpriteDuration(source)
      }
    }
  }

  /**
   * The quick options shown in the sprite duration panel: play/pause, undo and redo.
   */
  var quickOptionListTrimView: DataSourceArrayList<OptionItem> by DefaultPropertyDelegate(
      DataSourceArrayList<OptionItem>().also {
        // The order of the groups sets the order of the items. The empty first group adds nothing,
        // play/pause follows, then undo and redo, both created with their selected flag false.
        CanvasActionCategory.addGroups(
            list = it,
            groups = listOf(
                emptyList(),
                listOf(
                    DrawableItem(
                        SpriteDurationToolPanel.OPTION_PLAY_PAUSE,
                        Strings.play_pause_option,
                        ImageSource.create(ConfigConstants.icon_play_pause_option))),
                listOf(
                    SelectableDrawableItem(SpriteDurationToolPanel.OPTION_UNDO, ConfigConstants.icon_undo, false),
                    SelectableDrawableItem(SpriteDurationToolPanel.OPTION_REDO, ConfigConstants.icon_redo, false))))
      },
      DataSourceArrayList::class.java,
      RevertStrategy.PRIMITIVE,
      true,
      arrayOf<String>(),
      null,
      null,
      null,
      null,
      null)

}
