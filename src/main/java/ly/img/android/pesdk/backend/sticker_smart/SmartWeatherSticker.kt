/*
 * Draws a weather sticker: an icon bitmap and a temperature text, with the icon above or left of
 * the text, optionally on a rounded box. The text is built once from the weather provider in
 * SmartStickerConfig, and its measured bounds feed both calculateSize and draw. A nonzero boxColor
 * creates the box paint and adds 150 of padding on every side; with 0 there is neither. The
 * deprecated fontSize and CORNER_RADIUS still set the text size, bounds and box corners.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import androidx.annotation.Keep
import geometry.CropRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.smart.SmartFontDrawable
import ly.img.android.pesdk.backend.smart.SmartFontDrawable.SmartFont
import ly.img.android.pesdk.backend.smart.WeatherProvider
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import kotlin.math.roundToInt

/**
 * @see TopWhiteWeatherSticker | TopBlackWeatherSticker | LeftWhiteWeatherSticker | LeftBlackWeatherSticker
 */
open class SmartWeatherSticker(
    context: Context,
    textColor: Int,
    val icon: Int,
    boxColor: Int = 0,
    val iconAlignment: IconAlignment
) : SmartFontDrawable(context) {

    enum class IconAlignment {
        Top, Left
    }

    companion object {

        @Deprecated(message = "Please use WeatherProvider")
        @JvmField
        var defaultText: (Context?) -> String = { context: Context? ->
            context?.getString(R.string.loading) ?: "Wait..."
        }

        @Deprecated(message = "Please use WeatherProvider")
        const val fontSize = 320f

        @Deprecated(message = "Please use WeatherProvider")
        const val CORNER_RADIUS = 210f

        @Deprecated(message = "Please use WeatherProvider")
        @Keep
        const val PROVIDER_NAME = "WeatherProvider"

    }

    /**
     * The icon's size drives layout in both alignments, and its bitmap is what draw paints.
     */
    val imageSource: ImageSource = ImageSource.create(icon).also { it.setContext(context) }
    val drawableFont: DrawableFont = getDrawableFont(SmartFont.OpenSans)
    /**
     * Example: with a box the Top layout becomes 1324 x 1347; without one it stays 1024 x 1047.
     */
    val padding: Float = (if (boxColor == 0) 0f else 150f)
    val boxPaint: Paint? = if (boxColor != 0) {
        Paint().apply {
            isAntiAlias = true
            color = boxColor
        }
    } else {
        null
    }

    val textPaint: TextPaint = TextPaint().apply {
        typeface = drawableFont.typeface
        isAntiAlias = true
        isFilterBitmap = true
        textAlign = Paint.Align.LEFT
        textSize = fontSize
        color = textColor
    }

    /**
     * Lazy, so the state handler is only queried when the text is first generated.
     */
    private val stickerConfig: SmartStickerConfig by lazy {
        this.stateHandler.obtainSettings(SmartStickerConfig::class.java)
    }

    val text: String by lazy {
        generateText()
    }

    /**
     * Yields "––" plus the unit symbol, e.g. "––°C" for Celsius, or "Error" when no provider is
     * set.
     */
    open fun generateText(): String {
        return stickerConfig.weatherProvider?.let {
            val info = it.weatherInfo

            val unit = it.temperatureUnit
            val unitString = when (unit) {
                WeatherProvider.TemperatureUnit.Fahrenheit -> "°F"
                WeatherProvider.TemperatureUnit.Celsius -> "°C"
                WeatherProvider.TemperatureUnit.Kelvin -> "°K"
            }
            "––$unitString"
        } ?: "Error"
    }

    /**
     * Measured at fontSize, the same size textPaint uses, so bounds match the drawn text.
     */
    val textBounds: CropRect by lazy {
        drawableFont.calculateTextBounds(text, fontSize)
    }

    /**
     * Top uses a fixed size regardless of icon or text. Left: icon width + 45 gap + text width;
     * e.g. a 300 x 300 icon, 500 text width and no box give 845 x 300.
     */
    override fun calculateSize(): ImageSize {
        return when (iconAlignment) {
            IconAlignment.Top -> ImageSize(
                (1024 + padding * 2).roundToInt(), (1047 + padding * 2).roundToInt()
            )
            IconAlignment.Left -> {
                val iconSize = imageSource.size
                ImageSize(
                    (iconSize.width + 45 + textBounds.getWidth() + padding * 2).roundToInt(),
                    (iconSize.height + padding * 2).roundToInt()
                )
            }
        }
    }

    override fun draw(canvas: Canvas) {
        boxPaint?.let {
            // Unlike the icon and text, the box spans the whole drawable with no inset.
            val boxArea = CropRect.obtain(0, 0, size.width, size.height)
            canvas.drawRoundRect(boxArea, CORNER_RADIUS, CORNER_RADIUS, it)
            boxArea.recycle()
        }

        val iconSize = imageSource.size
        // Without a bitmap only the box is drawn; icon and text are skipped.
        val weatherIcon = imageSource.bitmap ?: return

        when (iconAlignment) {
            IconAlignment.Top -> {
                val top = padding
                val right = iconSize.width + padding
                val bottom = iconSize.height + padding

                val left = 0f + padding
                val iconArea = CropRect.obtain(left, top, right, bottom)
                val iconPaint = Paint().apply {
                    isAntiAlias = true
                }

                canvas.drawBitmap(weatherIcon, null, iconArea, iconPaint)
                iconArea.recycle()

                // Centres the text horizontally; placing the baseline at this value puts the glyph
                // bottom exactly padding above the lower edge.
                val textLeft = size.width / 2f - textBounds.centerX()
                val textTop = size.height - textBounds.getBottom() - padding

                canvas.drawText(text, textLeft, textTop, textPaint)
            }
            IconAlignment.Left -> {
                val iconArea = CropRect.obtain(
                    padding, padding, iconSize.width.toFloat() + padding, iconSize.height.toFloat() + padding
                )

                val iconPaint = Paint().apply {
                    isAntiAlias = true
                }
                canvas.drawBitmap(weatherIcon, null, iconArea, iconPaint)
                iconArea.recycle()
                // Right-aligns the glyphs padding from the right edge, with their top 115 below
                // the padded top.
                val textLeft = size.width - textBounds.getRight() - padding
                val textTop = 115 - textBounds.getTop() + padding

                canvas.drawText(text, textLeft, textTop, textPaint)
            }
        }
    }
}
