/*
 * Holds the brush tool's UI settings: a color palette, hardness and size limits, and two option
 * lists, each declared through defaultProperty with a default value and RevertStrategy.PRIMITIVE.
 * The palette is private and read through colors. The default color is resolved lazily: a value
 * set by setDefaultBrushColor wins, otherwise the first non-header palette entry is picked and
 * stored. The optional Parcel goes to ImglySettings, and CREATOR rebuilds instances through the
 * same constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import resources.ColorOption
import resources.ConfigConstants

import uiresources.IconIds
import uiresources.StringIds

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * This Class is holding the entire configuration for the  PESDK brush ui
 *
 * @param parcel A optional Parcel
 */
@Suppress("unused")
class UiConfigBrush @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The UI List of all available brush colors.
     */
    private var colorList: DataSourceArrayList<ColorItem> by defaultProperty(
        DataSourceArrayList<ColorItem>().apply {
            // The header goes first; resolveDefaultBrushColor skips ColorHeaderItem entries, so
            // with this list the Color.WHITE entry below becomes the default.
            add(ColorHeaderItem(ColorOption.OFFLINE))
            add(ColorItem(ColorOption.WHITE, ColorConfig(Color.WHITE)))
            add(ColorItem(ColorOption.OFF_WHITE, ColorConfig(-8553091)))
            add(ColorItem(ColorOption.BLACK, ColorConfig(Color.BLACK)))
            add(ColorItem(ColorOption.DARK_BLUE, ColorConfig(-10040065)))
            add(ColorItem(ColorOption.BLUE, ColorConfig(-10057985)))
            add(ColorItem(ColorOption.STEEL_BLUE, ColorConfig(-7969025)))
            add(ColorItem(ColorOption.GREY, ColorConfig(-4364317)))
            add(ColorItem(ColorOption.YELLOW, ColorConfig(-39477)))
            add(ColorItem(ColorOption.SUN_SHADE, ColorConfig(-1617840)))
            add(ColorItem(ColorOption.PINK, ColorConfig(-882603)))
            add(ColorItem(ColorOption.ORANGE, ColorConfig(-78746)))
            add(ColorItem(ColorOption.LIGHT_ORANGE, ColorConfig(-2205)))
            add(ColorItem(ColorOption.BRIGHT_PINK, ColorConfig(-3408027)))
            add(ColorItem(ColorOption.LIGHT_GREEN, ColorConfig(-6492266)))
            add(ColorItem(ColorOption.DARK_GREEN, ColorConfig(-11206678)))
        },
        RevertStrategy.PRIMITIVE
    )

    /**
     * The default selected brush color.
     */
    private var defaultBrushColor: Int? by defaultProperty<UiConfigBrush, Int?>(null, RevertStrategy.PRIMITIVE)

    /**
     * Nothing here keeps minimumHardness below maximumHardness, so whoever sets either must keep
     * that order.
     */
    var maximumHardness: Float by defaultProperty(1f, RevertStrategy.PRIMITIVE)

    var minimumHardness: Float by defaultProperty(0.01f, RevertStrategy.PRIMITIVE)

    /**
     * 1f / 8f is 0.125, so the default size range runs from 0 to 0.125.
     */
    var maximumSize: Float by defaultProperty(1f / 8f, RevertStrategy.PRIMITIVE)

    var minimumSize: Float by defaultProperty(0f, RevertStrategy.PRIMITIVE)

    /**
     * Declared val, so the list object cannot be replaced, only its entries changed; entries keep
     * insertion order.
     */
    val quickOptionList: DataSourceArrayList<Any> by defaultProperty(
        DataSourceArrayList<Any>().apply {
            add(IconItem(7, StringIds.delete, ImageSource.create(ConfigConstants.ic_delete_24dp)))
            add(CanvasActionCategory(48))
            add(SpaceFillItem(1))
            add(DrawableItem(6, StringIds.toFront, ImageSource.create(ConfigConstants.ic_toFront_24dp)))
            add(SpaceFillItem(1))
            add(SelectableDrawableItem(3, ConfigConstants.ic_hardness_brush, false))
            add(SelectableDrawableItem(2, ConfigConstants.ic_soft_brush, false))
        },
        RevertStrategy.PRIMITIVE
    )

    val optionList: DataSourceArrayList<Any> by defaultProperty(
        DataSourceArrayList<Any>().apply {
            add(SpaceItem(4, 0))
            add(OptionItem(1, StringIds.edit, ImageSource.create(ConfigConstants.icon_edit)))
            add(OptionItem(5, StringIds.selection, ImageSource.create(IconIds.selection)))
        },
        RevertStrategy.PRIMITIVE
    )

    /**
     * Exposes the private palette typed as ArrayList<ColorItem>.
     */
    val colors: ArrayList<ColorItem>
        get() = colorList

    /**
     * Returns the default brush color; if none is set, the first selectable color of the list is taken and stored.
     */
    fun resolveDefaultBrushColor(): Int {
        // The !! is needed because Kotlin cannot smart-cast a delegated property after a null
        // check.
        if (defaultBrushColor != null) {
            return defaultBrushColor!!
        }

        // An empty palette throws, but a palette holding only header items returns Color.WHITE
        // without storing it, so every call repeats the search.
        if (colorList.isNotEmpty()) {
            // With the default palette the first non-header entry holds Color.WHITE, which is
            // stored so later calls return it directly.
            val color = colorList.firstOrNull { it !is ColorHeaderItem }?.color?.color ?: return Color.WHITE
            defaultBrushColor = color
            return color
        } else {
            throw RuntimeException(
                "The UiConfigBrush.colorList is" +
                    " empty, please provide at minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)"
            )
        }
    }

    /**
     * Returns this so settings calls can be chained.
     */
    fun setDefaultBrushColor(defaultColor: Int): UiConfigBrush {
        defaultBrushColor = defaultColor
        return this
    }

    /**
     * Widens clone to public; the result is typed Any, so callers cast it back to UiConfigBrush.
     */
    public override fun clone(): Any = super.clone()

    companion object {
        /**
         * The creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigBrush> = object : Parcelable.Creator<UiConfigBrush> {
            override fun createFromParcel(source: Parcel) = UiConfigBrush(source)
            override fun newArray(size: Int): Array<UiConfigBrush?> = arrayOfNulls(size)
        }
    }
}
