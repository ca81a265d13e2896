package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils2

/**
 * Keeps track of the Watermark state.
 * Use [image] to change the watermark image
 */
open class WatermarkSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    enum class Alignment {
        CENTER,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /**
     * The image buffer source that is set as watermark. Can be null if not watermark was set
     */
    var image: ImageSource? by DefaultPropertyDelegate(
        initialValue = null,
        valueType = ImageSource::class.java,
        revertStrategy = RevertStrategy.PRIMITIVE,
        canBeSaved = true,
        propertyDispatchKeys = arrayOf("WatermarkSettings.IMAGE")
    )

    /**
     * Size and inset stay private so every write goes through the clamping setters. Values are
     * fractions of the video, so 0.2 means 20 %.
     */
    private var sizeValue: Float by DefaultPropertyDelegate(
        initialValue = 0.2f,
        valueType = Float::class.java,
        revertStrategy = RevertStrategy.PRIMITIVE,
        canBeSaved = true,
        propertyDispatchKeys = arrayOf("WatermarkSettings.SIZE")
    )

    private var insetValue: Float by DefaultPropertyDelegate(
        initialValue = 0.05f,
        valueType = Float::class.java,
        revertStrategy = RevertStrategy.PRIMITIVE,
        canBeSaved = true,
        propertyDispatchKeys = arrayOf("WatermarkSettings.INSET")
    )

    /**
     * The watermark alignment. Default is [Alignment.TOP_RIGHT].
     */
    var alignment: Alignment by DefaultPropertyDelegate(
        initialValue = Alignment.TOP_RIGHT,
        valueType = Alignment::class.java,
        revertStrategy = RevertStrategy.PRIMITIVE,
        canBeSaved = true,
        propertyDispatchKeys = arrayOf("WatermarkSettings.ALIGNMENT")
    )

    /**
     * The watermark inset in percentage to the video. Default is 0.05f.
     */
    fun getInset(): Float = insetValue

    /**
     * The watermark size in percentage to the video. Default is 0.2f.
     */
    fun getSize(): Float = sizeValue

    /**
     * The watermark inset in percentage to the video. Clamped range is 0f – 0.5f.
     * Default is 0.05f.
     */
    fun setInset(insetValue: Float) {
        // Out-of-range values are pinned, not rejected: 0.7 becomes 0.5 and -0.1 becomes 0.
        this.insetValue = MathUtils2.clamp(insetValue, 0.0f, 0.5f)
    }

    /**
     * The watermark size in percentage to the video. Clamped range is 0f – 1.0f.
     * Default is 0.2f.
     */
    fun setSize(sizeValue: Float) {
        // For example, 1.5 becomes 1.0 and -0.2 becomes 0.
        this.sizeValue = MathUtils2.clamp(sizeValue, 0.0f, 1.0f)
    }

    /**
     * Made public so callers outside the class hierarchy can copy the settings.
     */
    @Throws(CloneNotSupportedException::class) public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkSettings> = object :
            Parcelable.Creator<WatermarkSettings> {
            // Parcelable requires this CREATOR. Restoring goes through the parcel constructor, so
            // all delegated properties are read back there.
            override fun createFromParcel(source: Parcel) = WatermarkSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<WatermarkSettings?>(size)
        }
    }
}
