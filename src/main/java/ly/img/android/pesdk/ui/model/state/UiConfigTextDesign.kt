/*
 * Holds the text-design tool's UI configuration as settings: the quick-option bar, the selectable
 * layout designs, the option entries and a color palette. Every list is declared through
 * defaultProperty with RevertStrategy.PRIMITIVE and canBeSaved = true. The default text color and
 * default layout id start as null and are resolved lazily. On first read, each getter takes the
 * first suitable entry of its list and stores it back, so later reads return the stored value.
 * onCreate trims optionList by editor type, and CREATOR rebuilds instances from a Parcel through
 * the nullable-parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import datasource.DataSourceIdItemList
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.BlocksCondensedTextDesign
import ly.img.android.pesdk.backend.text_design.layout.BlocksTextDesign
import ly.img.android.pesdk.backend.text_design.layout.BoldBlockTextDesign
import ly.img.android.pesdk.backend.text_design.layout.BoldSimpleTextDesign
import ly.img.android.pesdk.backend.text_design.layout.CelebrateDarkTextDesign
import ly.img.android.pesdk.backend.text_design.layout.CelebrateSimpleTextDesign
import ly.img.android.pesdk.backend.text_design.layout.CelebrateTextDesign
import ly.img.android.pesdk.backend.text_design.layout.ClassicTextDesign
import ly.img.android.pesdk.backend.text_design.layout.EqualWidthFatTextDesign
import ly.img.android.pesdk.backend.text_design.layout.EqualWidthTextDesign
import ly.img.android.pesdk.backend.text_design.layout.LightTextDesign
import ly.img.android.pesdk.backend.text_design.layout.MixedTextDesign
import ly.img.android.pesdk.backend.text_design.layout.OutlinedTextDesign
import ly.img.android.pesdk.backend.text_design.layout.SemiConnectedTextDesign
import ly.img.android.pesdk.backend.text_design.layout.SharedTextDesign
import ly.img.android.pesdk.backend.text_design.layout.StackedTextDesign
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorOptionItem
import ly.img.android.pesdk.ui.panels.item.DesignActionItem
import ly.img.android.pesdk.ui.panels.item.DesignColorItem
import ly.img.android.pesdk.ui.panels.item.DesignItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.IconOptionItem
import ly.img.android.pesdk.ui.panels.item.InvertActionItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import textdesign.R as TextDesignR
import uibase.R as BaseR

class UiConfigTextDesign @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
  /**
   * Entries appear in this order in the bar, with the two SpaceFillItem entries splitting it into
   * three groups. The setter is private, so outside code changes the bar by editing the returned
   * list rather than replacing it.
   */
  var quickOptionList: DataSourceArrayList<PanelItem> by defaultProperty(
    DataSourceArrayList<PanelItem>().apply {

      add(DesignActionItem(5))
      add(DesignActionItem(2))
      add(SpaceFillItem(1))
      add(InvertActionItem(0))

      add(IconOptionItem(1,
          TextDesignR.string.ps_more,
          BaseR.drawable.imgly_icon_editor_more))

      add(SpaceFillItem(1))

      add(SelectableDrawableItem(3, BaseR.drawable.imgly_icon_undo, false))
      add(SelectableDrawableItem(4, BaseR.drawable.imgly_icon_redo, false))
    }, RevertStrategy.PRIMITIVE, canBeSaved = true)
    private set

  /**
   * Order matters because getDefaultLayoutId falls back to entry 0. With this list that is
   * BlocksTextDesign.ID, unless a default layout id was already stored.
   */
  val textDesignList: DataSourceIdItemList<PanelItem> by defaultProperty(
    DataSourceIdItemList<PanelItem>().apply {
      addItem(DesignItem(BlocksTextDesign.ID,
          TextDesignR.string.imgly_text_layout_block,
          ImageSource.create(TextDesignR.drawable.imgly_layout_blocks)))

      addItem(DesignItem(OutlinedTextDesign.ID,
          TextDesignR.string.imgly_text_layout_outlined,
          ImageSource.create(TextDesignR.drawable.imgly_layout_outlined)))

      addItem(DesignItem(LightTextDesign.ID,
          TextDesignR.string.imgly_text_layout_light,
          ImageSource.create(TextDesignR.drawable.imgly_layout_thin)))

      addItem(DesignItem(EqualWidthTextDesign.ID,
          TextDesignR.string.imgly_text_layout_equal_width,
          ImageSource.create(TextDesignR.drawable.imgly_layout_equal_width)))

      addItem(DesignItem(MixedTextDesign.ID,
          TextDesignR.string.imgly_text_layout_mixed,
          ImageSource.create(TextDesignR.drawable.imgly_layout_mixed)))

      addItem(DesignItem(CelebrateTextDesign.ID,
          TextDesignR.string.imgly_text_layout_celebrate,
          ImageSource.create(TextDesignR.drawable.imgly_layout_celebrate)))

      addItem(DesignItem(StackedTextDesign.ID,
          TextDesignR.string.imgly_text_layout_stacked,
          ImageSource.create(TextDesignR.drawable.imgly_layout_stacked)))

      addItem(DesignItem(SemiConnectedTextDesign.ID,
          TextDesignR.string.imgly_text_layout_semi_connected,
          ImageSource.create(TextDesignR.drawable.imgly_layout_semi_connected)))

      addItem(DesignItem(SharedTextDesign.ID,
          TextDesignR.string.imgly_text_layout_shared,
          ImageSource.create(TextDesignR.drawable.imgly_layout_shared)))

      addItem(DesignItem(BoldBlockTextDesign.ID,
          TextDesignR.string.imgly_text_layout_bold_block,
          ImageSource.create(TextDesignR.drawable.imgly_layout_bold)))

      addItem(DesignItem(CelebrateDarkTextDesign.ID,
          TextDesignR.string.imgly_text_layout_celebrate_dark,
          ImageSource.create(TextDesignR.drawable.imgly_layout_celebrate_dark)))

      addItem(DesignItem(ClassicTextDesign.ID,
          TextDesignR.string.imgly_text_layout_classic,
          ImageSource.create(TextDesignR.drawable.imgly_layout_classic)))

      addItem(DesignItem(BoldSimpleTextDesign.ID,
          TextDesignR.string.imgly_text_layout_bold_simple,
          ImageSource.create(TextDesignR.drawable.imgly_layout_bold_simple)))

      addItem(DesignItem(BlocksCondensedTextDesign.ID,
          TextDesignR.string.imgly_text_layout_blocks_condensed,
          ImageSource.create(TextDesignR.drawable.imgly_layout_blocks_condensed)))

      addItem(DesignItem(CelebrateSimpleTextDesign.ID,
          TextDesignR.string.imgly_text_layout_celebrate_simple,
          ImageSource.create(TextDesignR.drawable.imgly_layout_celebrate_simple)))

      addItem(DesignItem(EqualWidthFatTextDesign.ID,
          TextDesignR.string.imgly_text_layout_equal_width_fat,
          ImageSource.create(TextDesignR.drawable.imgly_layout_equal_width_fat)))
    }, RevertStrategy.PRIMITIVE, canBeSaved = true)

  /**
   * The align DrawableItem with type 8 is removed again in onCreate for every editor type other
   * than VESDK, leaving only the color and opacity entries there.
   */
  val optionList: DataSourceArrayList<OptionItem> by defaultProperty(
    DataSourceArrayList<OptionItem>().apply {

      add(DrawableItem(8,
          TextDesignR.string.imgly_tool_align,
          ImageSource.create(BaseR.drawable.imgly_icon_tool_align)))

      // 0xFFFFFFFF is a Long literal because it exceeds Int range; toInt keeps the low 32 bits,
      // giving -1, which is opaque white in ARGB.
      add(ColorOptionItem(6, 0xFFFFFFFF.toInt()))

      add(DrawableItem(7,
          TextDesignR.string.imgly_tool_opacity,
          ImageSource.create(TextDesignR.drawable.imgly_icon_tool_opacity)))
    }, RevertStrategy.PRIMITIVE, canBeSaved = true)

  /**
   * Private backing list, exposed read-only through colorList. Its first non-header entry, white
   * here, becomes the default text color when none is stored.
   */
  private val colorListValue: DataSourceArrayList<ColorItem> by defaultProperty(
    DataSourceArrayList<ColorItem>().apply {

      add(DesignColorItem(BaseR.string.imgly_color_white, ColorConfig(0xFFFFFFFF.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_gray, ColorConfig(0xFF7D7D7D.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_black, ColorConfig(0xFF000000.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_light_blue, ColorConfig(0xFF66CCFF.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_blue, ColorConfig(0xFF6686FF.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_purple, ColorConfig(0xFF8666FF.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_orchid, ColorConfig(0xFFBD67E3.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_pink, ColorConfig(0xFFFF65CB.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_red, ColorConfig(0xFFE75050.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_orange, ColorConfig(0xFFF28855.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_gold, ColorConfig(0xFFFECC66.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_yellow, ColorConfig(0xFFFFF763.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_lime, ColorConfig(0xFFCBFF65.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_green, ColorConfig(0xFF9CEF96.toInt())))
      add(DesignColorItem(BaseR.string.imgly_color_aqua, ColorConfig(0xFF54FFEA.toInt())))
    }, RevertStrategy.PRIMITIVE, canBeSaved = true)

  /**
   * Null means no default color has been chosen yet; the defaultTextColor getter fills it on first
   * read.
   */
  private var defaultTextColorValue: Int? by defaultProperty<UiConfigTextDesign, Int?>(null, RevertStrategy.PRIMITIVE, canBeSaved = true)
  /**
   * Null means no default layout has been chosen yet; getDefaultLayoutId fills it on first read.
   */
  private var defaultLayoutIdValue: String? by defaultProperty<UiConfigTextDesign, String?>(null, RevertStrategy.PRIMITIVE, canBeSaved = true)

  // ***************************************************************************************************************
  // And here the text color
  // ***************************************************************************************************************

  val colorList: ArrayList<ColorItem>
    get() = colorListValue

  /**
   * Returns the stored color when set; otherwise it derives the color from colorListValue and
   * stores it.
   */
  val defaultTextColor: Int
    get() {
      var color = defaultTextColorValue
      if (color == null) {
        // An empty palette leaves nothing to derive a color from, so the getter throws instead of
        // returning a value.
        if (colorListValue.size <= 0) {
          throw RuntimeException("The UiConfigTextDesign.textColorList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultTextColor(int color)")
        }

        // Take the first item but no header
        var item: ColorItem? = null
        // Stops at the first entry that is not a ColorHeaderItem. For [header, white, gray] the
        // result is white. If every entry is a header, the loop ends on the last header and that
        // header's color is used.
        for (it in colorListValue) {
          item = it
          if (it !is ColorHeaderItem) {
            break
          }
        }
        // item cannot be null here because the list has at least one entry. A null color on the
        // chosen item throws NullPointerException.
        color = item!!.color!!.color
        // Storing the result fixes the default: later edits to the palette no longer change it.
        defaultTextColorValue = color
      }
      return color as Int
    }

  /**
   * Same lazy pattern as defaultTextColor: it returns the stored id, or else takes the id of the
   * first textDesignList entry and stores it.
   */
  fun getDefaultLayoutId(): String {
    var id = defaultLayoutIdValue
    if (id == null) {
      if (textDesignList.size <= 0) {
        throw RuntimeException("The UiConfigTextDesign.textDesignList is empty, please provide at minimum one item or set UiConfigTextDesign.setDefaultLayoutId((String id)")
      }

      // Entry 0 is cast to DesignItem, so a list whose first entry is another PanelItem type
      // throws ClassCastException here.
      id = (textDesignList[0] as DesignItem).id
      defaultLayoutIdValue = id
    }
    return id as String
  }

  /**
   * Returning false marks this configuration as not exportable, even though its properties are
   * declared with canBeSaved = true.
   */
  override fun isExportable(): Boolean {
    return false
  }

  override fun onCreate() {
    super.onCreate()

    // removeAll deletes only the entries whose type equals 8, the align item. Running it on a list
    // that no longer holds that item changes nothing.
    if (config != EditorType.VESDK) {
      // The option with id 8 is only kept in the video editor
      optionList.removeAll { it.type == 8 }
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigTextDesign> = object : Parcelable.Creator<UiConfigTextDesign> {
      override fun createFromParcel(source: Parcel): UiConfigTextDesign {
        return UiConfigTextDesign(source)
      }

      override fun newArray(size: Int): Array<UiConfigTextDesign?> {
        return arrayOfNulls(size)
      }
    }
  }
}
