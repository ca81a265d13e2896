package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.number
import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.objects

/** Brush strokes: each path's points and its brush. */
class PESDKFileBrushSprite(data: Map<String, Any?>) : PESDKFileSprite() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val paths = data.objects("paths").map(::Path)
    }

    class Path(data: Map<String, Any?>) {
        val points = data.objects("points").map(::PESDKFileVector2)
        val brush = Brush(data.obj("brush") ?: emptyMap())
    }

    /** The stroke's width relative to the crop's shorter side, its hardness (0 to 1) and colour. */
    class Brush(data: Map<String, Any?>) {
        val size = data.number("size") ?: 0.0
        val hardness = data.number("hardness") ?: 1.0
        val color = PESDKFileColor.read(data, "color")
    }
}
