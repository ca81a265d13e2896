package ly.img.android.serializer._3._0._0

import android.graphics.Color
import kotlin.math.roundToInt
import ly.img.android.serializer._3.type.obj

/** A colour {rgba: [r, g, b, a]}, each part from 0 to 1. */
class PESDKFileColor(data: Map<String, Any?>) {
    val rgba = Rgba(data["rgba"] as List<*>? ?: listOf(0, 0, 0, 1))

    class Rgba(parts: List<*>) {
        /** The colour as an Android colour int. */
        val value = parts.map { ((it as Number).toFloat() * 255).roundToInt().coerceIn(0, 255) }
            .let { Color.argb(it.getOrElse(3) { 255 }, it[0], it[1], it[2]) }
    }

    companion object {
        internal fun read(data: Map<String, Any?>, key: String) = PESDKFileColor(data.obj(key) ?: emptyMap())
    }
}
