/*
 * Holds the text tool's UI settings as ImglySettings properties: the option and quick-option item
 * lists, the font list with a derived preview list, the text and background color palettes, and
 * default color, font and alignment values. A change listener on fontList rebuilds fontPreviewList
 * from it, and setFontList goes through that same path. The resolve methods and defaultFontId
 * return a stored value if there is one. Otherwise they derive one from the first usable list
 * entry and cache it in the backing property, or throw when the list is empty. onCreate loads the
 * font pack and trims options by editor type, and CREATOR rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import bp.ColorOption
import bp.DrawableResources
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.AlignmentItem
import ly.img.android.pesdk.ui.panels.item.CanvasActionItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorToggleItem
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import datasource.DataSourceIdItemList
import fonts.FontPack
import ly.img.android.pesdk.utils.DataSourceArrayList
import sp.StringResources

open class UiConfigText @JvmOverloads constructor(
    parcel: Parcel? = null,
) : ImglySettings(parcel) {

    /**
     * Replaces the items of [UiConfigText.fontList] with the given [FontItem]s.
     */
    fun setFontList(fontList: List<FontItem>): UiConfigText = apply {
        // This replaces the items inside the existing list rather than the property itself, so the
        // listener registered on fontList fires and fontPreviewList is rebuilt. Returning this
        // through apply lets setter calls be chained.
        this.fontList.setItems(fontList)
    }

    /** The [DataSourceArrayList] with the [OptionItem]s. */
    val optionList: DataSourceArrayList<OptionItem> by DefaultPropertyDelegate(
        DataSourceArrayList<OptionItem>().apply {
            // This is the default option order; onCreate later removes entries whose type is 13
            // for every editor type except VESDK.
            add(ActionItem(13))
            add(ActionItem(2))
            add(ColorToggleItem(3, 0))
            add(ColorToggleItem(4, 0))
            add(AlignmentItem(5, Paint.Align.CENTER))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null,
    )

    /** The [DataSourceArrayList] with the quick option [PanelItem]s. */
    val quickOptionsList: DataSourceArrayList<PanelItem> by DefaultPropertyDelegate(
        DataSourceArrayList<PanelItem>().apply {
            add(CanvasActionItem(0))
            add(CanvasActionItem(9))
            // The two SpaceFillItem entries sit between the canvas actions, the scale item and the
            // two selectable arrow items.
            add(SpaceFillItem(1))
            add(
                DrawableItem(
                    8,
                    StringResources.pesdk_tool_menu_scale,
                    DrawableResources.imgly_icon_tool_scale,
                )
            )
            add(SpaceFillItem(1))
            add(
                SelectableDrawableItem(
                    11,
                    DrawableResources.imgly_icon_tool_forward,
                    false,
                )
            )
            add(
                SelectableDrawableItem(
                    12,
                    DrawableResources.imgly_icon_tool_backward,
                    false,
                )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null,
    )

    /**
     * [DataSourceIdItemList] with all available fonts. Every change refills [fontPreviewList].
     */
    val fontList: DataSourceIdItemList<FontItem> by DefaultPropertyDelegate(
        DataSourceIdItemList<FontItem>().apply {
            // Every callback that reports changed content (invalid, single or bulk add, change,
            // single or bulk remove) clears fontPreviewList and rebuilds it from the whole data
            // list. The previews therefore mirror fontList in order instead of being patched at
            // the reported index.
            addChangeListener(object : DataSourceArrayList.AudioSelectionListener {
                override fun listInvalid(data: MutableList<*>) {
                    // apply { clear() } runs before fillFontPreviews is entered, so the target is
                    // empty when it is refilled; without the clear, each event would append a
                    // second copy of every preview.
                    fillFontPreviews(data, fontPreviewList.apply { clear() })
                }

                override fun listItemAdded(data: MutableList<*>, index: Int) {
                    fillFontPreviews(data, fontPreviewList.apply { clear() })
                }

                override fun listItemChanged(data: MutableList<*>, index: Int) {
                    fillFontPreviews(data, fontPreviewList.apply { clear() })
                }

                override fun listItemRemoved(data: MutableList<*>, index: Int) {
                    fillFontPreviews(data, fontPreviewList.apply { clear() })
                }

                override fun listItemsAdded(data: MutableList<*>, startIndex: Int, length: Int) {
                    fillFontPreviews(data, fontPreviewList.apply { clear() })
                }

                override fun listItemsRemoved(data: MutableList<*>, startIndex: Int, length: Int) {
                    fillFontPreviews(data, fontPreviewList.apply { clear() })
                }

                // These callbacks are left empty because previews are rebuilt only after removal,
                // in listItemRemoved and listItemsRemoved, when data no longer holds the removed
                // fonts.
                override fun beforeListItemRemoved(data: MutableList<*>, index: Int) {
                }

                override fun beforeListItemsRemoved(data: MutableList<*>, startIndex: Int, length: Int) {
                }
            })
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null,
    )

    /**
     * This list is filled only by fillFontPreviews from fontList events, so items written here
     * directly are discarded on the next fontList change.
     */
    val fontPreviewList: DataSourceIdItemList<FontPreviewItem> by DefaultPropertyDelegate(
        DataSourceIdItemList<FontPreviewItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null,
    )

    /** The [DataSourceArrayList] with [ColorItem]s to select the text color. */
    val textColorList: DataSourceArrayList<ColorItem> by DefaultPropertyDelegate(
        DataSourceArrayList<ColorItem>().apply {
            // Index 0 is a header, so when no default color is set, resolveDefaultTextColor skips
            // it and picks the WHITE entry at index 1.
            add(ColorHeaderItem(ColorOption.COLOR))
            add(ColorItem(ColorOption.WHITE, ColorConfig(0xFFFFFFFF.toInt())))
            add(ColorItem(ColorOption.TYPE_TEXT, ColorConfig(0xFF7D7D7D.toInt())))
            add(ColorItem(ColorOption.BLACK, ColorConfig(0xFF000000.toInt())))
            add(ColorItem(ColorOption.COLOR_12, ColorConfig(0xFF66CCFF.toInt())))
            add(ColorItem(ColorOption.COLOR_1, ColorConfig(0xFF6686FF.toInt())))
            add(ColorItem(ColorOption.COLOR_2, ColorConfig(0xFF8666FF.toInt())))
            add(ColorItem(ColorOption.COLOR_3, ColorConfig(0xFFBD67E3.toInt())))
            add(ColorItem(ColorOption.COLOR_4, ColorConfig(0xFFFF65CB.toInt())))
            add(ColorItem(ColorOption.COLOR_5, ColorConfig(0xFFE75050.toInt())))
            add(ColorItem(ColorOption.COLOR_6, ColorConfig(0xFFF28855.toInt())))
            add(ColorItem(ColorOption.COLOR_7, ColorConfig(0xFFFECC66.toInt())))
            add(ColorItem(ColorOption.COLOR_11, ColorConfig(0xFFFFF763.toInt())))
            add(ColorItem(ColorOption.COLOR_8, ColorConfig(0xFFCBFF65.toInt())))
            add(ColorItem(ColorOption.COLOR_9, ColorConfig(0xFF9CEF96.toInt())))
            add(ColorItem(ColorOption.COLOR_10, ColorConfig(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null,
    )

    /** The [DataSourceArrayList] with [ColorItem]s to select the text background. */
    val textBackgroundColorList: DataSourceArrayList<ColorItem> by DefaultPropertyDelegate(
        DataSourceArrayList<ColorItem>().apply {
            add(ColorHeaderItem(ColorOption.COLOR))
            // The only entry this palette has beyond textColorList; as the first non-header item
            // it becomes the default background color.
            add(ColorItem(ColorOption.COLOR_CLEAR, ColorConfig(Color.TRANSPARENT)))
            add(ColorItem(ColorOption.WHITE, ColorConfig(0xFFFFFFFF.toInt())))
            add(ColorItem(ColorOption.TYPE_TEXT, ColorConfig(0xFF7D7D7D.toInt())))
            add(ColorItem(ColorOption.BLACK, ColorConfig(0xFF000000.toInt())))
            add(ColorItem(ColorOption.COLOR_12, ColorConfig(0xFF66CCFF.toInt())))
            add(ColorItem(ColorOption.COLOR_1, ColorConfig(0xFF6686FF.toInt())))
            add(ColorItem(ColorOption.COLOR_2, ColorConfig(0xFF8666FF.toInt())))
            add(ColorItem(ColorOption.COLOR_3, ColorConfig(0xFFBD67E3.toInt())))
            add(ColorItem(ColorOption.COLOR_4, ColorConfig(0xFFFF65CB.toInt())))
            add(ColorItem(ColorOption.COLOR_5, ColorConfig(0xFFE75050.toInt())))
            add(ColorItem(ColorOption.COLOR_6, ColorConfig(0xFFF28855.toInt())))
            add(ColorItem(ColorOption.COLOR_7, ColorConfig(0xFFFECC66.toInt())))
            add(ColorItem(ColorOption.COLOR_11, ColorConfig(0xFFFFF763.toInt())))
            add(ColorItem(ColorOption.COLOR_8, ColorConfig(0xFFCBFF65.toInt())))
            add(ColorItem(ColorOption.COLOR_9, ColorConfig(0xFF9CEF96.toInt())))
            add(ColorItem(ColorOption.COLOR_10, ColorConfig(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null,
    )

    /**
     * Null means no default text color yet. It is filled either by setDefaultTextColor or by
     * resolveDefaultTextColor on its first call.
     */
    private var defaultTextColorRaw: Int? by DefaultPropertyDelegate(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null,
    )

    private var defaultTextBackgroundColor: Int? by DefaultPropertyDelegate(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null,
    )

    /**
     * This is the cache behind defaultFontId. It stays null until first read, and once set, later
     * fontList changes do not alter it.
     */
    private var defaultFontIdValue: String? by DefaultPropertyDelegate(
        null,
        String::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null,
    )

    /**
     * Starts as CENTER, matching the AlignmentItem in optionList, and is only read through
     * defaultTextAlignment.
     */
    private var defaultTextAlignmentValue: Paint.Align by DefaultPropertyDelegate(
        Paint.Align.CENTER,
        Paint.Align::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null,
    )

    /** Sets the default text color as an int color. */
    fun setDefaultTextColor(defaultColor: Int): UiConfigText = apply {
        this.defaultTextColorRaw = defaultColor
    }

    /**
     * Returns the explicit or cached color first. Otherwise it derives a color from textColorList
     * and stores it, so later edits to textColorList no longer change the result.
     */
    fun resolveDefaultTextColor(): Int {
        val color = defaultTextColorRaw
        if (color != null) return color
        // An empty palette with no explicit color is treated as a configuration error and reported
        // by an exception rather than a fallback color.
        if (textColorList.size <= 0) {
            throw RuntimeException(
                "The UiConfigText.textColorList is empty, please provide at minimum one item or set UiConfigText" +
                    ".setDefaultTextColor(int color)"
            )
        }
        // First item that is not a header, or the last item if all are headers
        var item: ColorItem? = null
        // With the default list [header, WHITE, …], the first pass assigns the header and
        // continues, and the second assigns WHITE and breaks, giving 0xFFFFFFFF. If every entry is
        // a header, the loop ends on the last one.
        for (colorItem in textColorList) {
            item = colorItem
            if (colorItem !is ColorHeaderItem) break
        }
        // also writes the result back into defaultTextColorRaw, so later calls take the early
        // return.
        return item!!.color!!.color.also { defaultTextColorRaw = it }
    }

    /**
     * Returns the stored id, else the id of the first font, which is then cached. The exception is
     * reached only when nothing is stored and fontList is empty; with fonts [a, b] and nothing
     * stored, the result is a's id.
     */
    val defaultFontId: String
        get() = defaultFontIdValue ?: (fontList.firstOrNull()?.id).also { defaultFontIdValue = it }
        ?: throw RuntimeException("The UiConfigText.fontList is empty, please provide at minimum one item or set UiConfigText" +
            ".setDefaultFont(String id)")

    val defaultTextAlignment: Paint.Align
        get() = defaultTextAlignmentValue

    /**
     * Only the visibility is widened to public; the copy itself comes from ImglySettings.clone.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Always false, so this settings object reports itself as not revertible whatever its
     * contents.
     */
    public override fun isRevertible(): Boolean {
        return false
    }

    /**
     * Uses the same steps as resolveDefaultTextColor, but over textBackgroundColorList and caching
     * into defaultTextBackgroundColor. With the default list it yields Color.TRANSPARENT from the
     * COLOR_CLEAR entry.
     */
    fun resolveDefaultTextBackgroundColor(): Int {
        val color = defaultTextBackgroundColor
        if (color != null) return color
        if (textBackgroundColorList.size <= 0) {
            throw RuntimeException(
                "The UiConfigText.textBackgroundColorList is empty, please provide at minimum one item or set UiConfigText" +
                    ".setDefaultTextBackgroundColor(int color)"
            )
        }
        // First item that is not a header, or the last item if all are headers
        var item: ColorItem? = null
        for (colorItem in textBackgroundColorList) {
            item = colorItem
            if (colorItem !is ColorHeaderItem) break
        }
        return item!!.color!!.color.also { defaultTextBackgroundColor = it }
    }

    /**
     * The parent's removals run first. The fonts start as the default font pack. For any editor
     * type other than VESDK, every option with id 13 is then dropped, including ActionItem(13)
     * added by default.
     */
    override fun onCreate() {
        super.onCreate()
        // setFontList goes through setItems, so the fontList listener also fills fontPreviewList
        // with one preview per font of the pack.
        setFontList(FontPack.getFontPack())

        if (config != EditorType.VESDK) {
            optionList.removeAll { it.type == 13 }
        }
    }

    /**
     * Appends one FontPreviewItem per FontItem to the given target, copying id and name in list
     * order and ignoring entries of any other type. It does not clear the target itself, which is
     * why every caller clears first, and it returns the same target.
     */
    private fun fillFontPreviews(
        fontItems: MutableList<*>,
        fontPreviewItems: DataSourceIdItemList<FontPreviewItem>,
    ): DataSourceIdItemList<FontPreviewItem> {
        return fontPreviewItems.apply {
            fontItems.forEach {
                if (it is FontItem) addItem(FontPreviewItem(it.id, it.name))
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> =
            object : Parcelable.Creator<UiConfigText> {
                // Restores through the parcel constructor, which passes the parcel on to
                // ImglySettings.
                override fun createFromParcel(source: Parcel): UiConfigText =
                    UiConfigText(source)

                // Returns an array of the requested size filled with nulls, as Parcelable.Creator
                // expects.
                override fun newArray(size: Int): Array<UiConfigText?> =
                    arrayOfNulls(size)
            }

    }
}
