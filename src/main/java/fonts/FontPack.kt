package fonts

import ly.img.android.pesdk.ui.panels.item.FontItem

/**
 * The text tool's standard fonts. Each font's file is `fonts/<id>.ttf` in the app's assets.
 */
object FontPack {
    @JvmStatic
    fun getFontPack(): List<FontItem> = listOf(
        FontItem("imgly_font_open_sans_bold", "Open Sans"),
        FontItem("imgly_font_nunito_bold", "Nunito"),
        FontItem("imgly_font_rasa_regular", "Rasa"),
        FontItem("imgly_font_outfit_bold", "Outfit"),
        FontItem("imgly_font_ultra", "Ultra"),
        FontItem("imgly_font_bungee_inline", "Bungee Inline")
    )
}
