package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings

/**
 * A layer placed on the image as a sprite: position relative to the image, angle, flips, a time
 * frame (for videos) and colour options. The transform values send no event of their own; the
 * subclass sends "SpriteLayer.POSITION" once a whole transform is written.
 */
abstract class SpriteLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    /** True once the sprite has been placed. */
    var isSpriteEnabled: Boolean by defaultProperty(false, RevertStrategy.PRIMITIVE)

    /** Centre x, relative to the image width. */
    var spriteX: Double by defaultProperty(0.5, RevertStrategy.PRIMITIVE)

    /** Centre y, relative to the image height. */
    var spriteY: Double by defaultProperty(0.5, RevertStrategy.PRIMITIVE)

    /** Angle in degrees. */
    var spriteAngle: Float by defaultProperty(0f, RevertStrategy.PRIMITIVE)

    var isHorizontalFlipped: Boolean by defaultProperty(false, RevertStrategy.PRIMITIVE, toEventKey("SpriteLayer.FLIP"))
        private set

    var isVerticalFlipped: Boolean by defaultProperty(false, RevertStrategy.PRIMITIVE, toEventKey("SpriteLayer.FLIP"))
        private set

    /** Start of the time frame in nanoseconds. */
    var startTime: Long by defaultProperty(0L, RevertStrategy.PRIMITIVE, toEventKey("SpriteLayer.TIME"))

    /** End of the time frame in nanoseconds; the default lasts to the end of any video. */
    var endTime: Long by defaultProperty(Long.MAX_VALUE, RevertStrategy.PRIMITIVE, toEventKey("SpriteLayer.TIME"))

    var contrast: Float by defaultProperty(0f, RevertStrategy.PRIMITIVE, toEventKey("SpriteLayer.COLOR_FILTER"))

    var brightness: Float by defaultProperty(0f, RevertStrategy.PRIMITIVE, toEventKey("SpriteLayer.COLOR_FILTER"))

    var saturation: Float by defaultProperty(0f, RevertStrategy.PRIMITIVE, toEventKey("SpriteLayer.COLOR_FILTER"))

    var alpha: Float by defaultProperty(1f, RevertStrategy.PRIMITIVE, toEventKey("SpriteLayer.COLOR_FILTER"))

    /** Colour that fills the sprite's shape, 0 for none. */
    var solidColor: Int by defaultProperty(0, RevertStrategy.PRIMITIVE, toEventKey("SpriteLayer.COLOR_FILTER"))

    /** Colour the sprite is tinted with, 0 for none. */
    var colorizedColor: Int by defaultProperty(0, RevertStrategy.PRIMITIVE, toEventKey("SpriteLayer.COLOR_FILTER"))

    /** Scale of a newly placed sprite. */
    open val initialScale: Float
        get() = 1f

    /** Font size a text sprite starts with, null for sprites without text. */
    open val defaultFontSize: Int?
        get() = null

    /** An enabled sprite is shown and selectable outside its time frame too. */
    open val isEnabled: Boolean
        get() = false

    open val isFlipSupported: Boolean
        get() = true

    /** A fixed sprite cannot be moved. */
    open fun isFixed(): Boolean = false

    /**
     * The full event name for an event of this sprite, e.g. "SpriteLayer.POSITION".
     */
    open fun toEventKey(event: String): String = "SpriteLayerSettings.$event"

    fun flipHorizontally() {
        isHorizontalFlipped = !isHorizontalFlipped
    }

    fun flipVertically() {
        isVerticalFlipped = !isVerticalFlipped
    }

    /**
     * Turns the sprite a quarter turn onto the next multiple of 90 degrees counted from
     * [offset], e.g. the negative image rotation, so the sprite stays square to the screen.
     */
    fun rotate(offset: Float) {
        val steps = Math.round((spriteAngle - offset) / 90f)
        spriteAngle = ((steps + 1) * 90f + offset) % 360f
    }
}
