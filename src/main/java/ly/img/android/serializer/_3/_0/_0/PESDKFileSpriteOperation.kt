package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.objects
import ly.img.android.serializer._3.type.string

/** The layers on the image, bottom first; sprites of a type this reader doesn't know are left out. */
class PESDKFileSpriteOperation(data: Map<String, Any?>) : PESDKFileOperation() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val sprites = data.objects("sprites").mapNotNull { sprite ->
            val options = sprite.obj("options") ?: emptyMap()
            when (sprite.string("type")) {
                "brush" -> PESDKFileBrushSprite(options)
                "frame" -> PESDKFileFrameSprite(options)
                "overlay" -> PESDKFileOverlaySprite(options)
                "sticker" -> PESDKFileStickerSprite(options)
                "text" -> PESDKFileTextSprite(options)
                "textDesign" -> PESDKFileTextDesignSprite(options)
                else -> null
            }
        }
    }
}

/** A layer. Positions and sizes are relative to the crop, rotations in radians, times in seconds. */
abstract class PESDKFileSprite
