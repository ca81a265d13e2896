package extrafonts

import ly.img.android.pesdk.ui.panels.item.FontItem

/**
 * The text tool's decorative fonts. Each font's file is `fonts/<id>.ttf` in the app's assets.
 */
object ExtraFontPack {
    @JvmStatic
    fun getFontPack(): List<FontItem> = listOf(
        FontItem("imgly_font_allison_regular", "Allison"),
        FontItem("imgly_font_handycheera_regular", "Handycheera"),
        FontItem("imgly_font_ostrich_sans_black", "Ostrich Sans Black"),
        FontItem("imgly_font_ostrich_sans_bold", "Ostrich Sans Bold"),
        FontItem("imgly_font_ostrich_sans_heavy", "Ostrich Sans Heavy"),
        FontItem("imgly_font_petit_formal_script", "Petit Formal Script"),
        FontItem("imgly_font_sue_ellen_francisco", "Sue Ellen Francisco")
    )
}
