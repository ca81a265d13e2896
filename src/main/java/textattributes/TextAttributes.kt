package textattributes

import android.graphics.Paint
import ly.img.android.pesdk.backend.model.config.FontConfig

/**
 * The font and the alignment of one line of a text design.
 */
class TextAttributes @JvmOverloads constructor(
    var font: FontConfig,
    val align: Paint.Align = Paint.Align.CENTER,
)
