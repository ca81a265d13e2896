/*
 * Base for canvas-drawn stickers whose text uses one of a fixed set of fonts, each enum entry
 * holding the asset id looked up in the font configs.
 */
package ly.img.android.pesdk.backend.smart

import android.content.Context
import config.requireAssetById
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.text_design.type.DrawableFont

abstract class SmartFontDrawable(context: Context) :
    CanvasDecoderDrawable(context) {
    enum class SmartFont(val id: String) {
        OpenSans("imgly_font_open_sans_bold"),
        NunitoBold("imgly_font_nunito_bold");
    }

    /**
     * Each call builds a new DrawableFont from the typeface of the FontConfig found by id.
     */
    fun getDrawableFont(font: SmartFont): DrawableFont {
        val fontConfig = assets.requireAssetById(
            FontConfig::class, font.id
        )
        val typeface = fontConfig.typeface
        return DrawableFont(typeface)
    }
}
