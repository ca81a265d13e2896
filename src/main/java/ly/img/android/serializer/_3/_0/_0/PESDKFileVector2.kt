package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.number

/** A point or size {x, y}, relative to the crop. */
class PESDKFileVector2(data: Map<String, Any?>) {
    val x = data.number("x") ?: 0.0
    val y = data.number("y") ?: 0.0

    /** The larger of both. */
    val max get() = maxOf(x, y)

    /** A new array [x, y], for mapping in place. */
    fun getValue() = floatArrayOf(x.toFloat(), y.toFloat())
}
