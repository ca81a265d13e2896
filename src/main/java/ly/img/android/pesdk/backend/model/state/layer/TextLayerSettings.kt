/*
 * Holds the state of a plain text sticker layer: a TextStickerConfig plus a text size and width
 * factor, alongside the sprite position and angle that SpriteLayerSettings provides.
 * updateTextLayout is the main entry point. It writes position and angle, clamps the size into the
 * companion bounds and rescales the width to match, then marks the position, bounding-box and
 * placement events. createLayer turns these settings into a TextLayer bound to the state handler.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextLayer
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.MathUtils2

/**
 * Layer settings that hold the data needed to draw a text sticker.
 */
open class TextLayerSettings @Keep @JvmOverloads constructor(
    parcel: Parcel? = null
) : SpriteLayerSettings(parcel) {
    /**
     * The text size factor.
     */
    private var stickerTextSizeValue: Double by DefaultPropertyDelegate(
        0.05, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
    /**
     * The current sticker text width factor.
     */
    private var stickerWidthValue: Double by DefaultPropertyDelegate(
        -1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )

    /**
     * Returns if the text feature is available.
     *
     * @return true if text stickers are allowed
     */
    final override fun isFeatureEnabled(): Boolean = isFeatureSupported(Feature.TEXT)

    @Keep
    constructor(stickerConfig: TextStickerConfig) : this() {
        // This runs after the delegate has been initialized with TextStickerConfig.NO_CONFIG and
        // replaces that default.
        this.stickerConfig = stickerConfig
    }


    // *** Main Config of Sticker ***
    var stickerConfig: TextStickerConfig by DefaultPropertyDelegate(
        TextStickerConfig.NO_CONFIG, TextStickerConfig::class.java, RevertStrategy.CLONE_REVERT, true,
        arrayOf("TextLayerSettings.CONFIG"),
        null, null, null, null, null
    )

    override fun getLayerToolId(): String? = "imgly_tool_text_options"

    protected override fun createLayer(): TextLayer {
        // Throws if stateHandler has not been set yet.
        return TextLayer(stateHandler!!, this)
    }

    /**
     * Reads the stored size through the companion bounds, so 2.0 reads as 1.5; updateTextLayout
     * already stores clamped values, unless the bounds changed since.
     */
    val clampedTextSize: Double
        get() = MathUtils.clamp(stickerTextSizeValue, Companion.lowerBound, Companion.upperBound)

    /**
     * Get the current sticker text width value.
     *
     * @return the width of the sticker text
     */
    val stickerWidth: Double
        get() = stickerWidthValue

    override val initialScale: Float
        get() = 1f

    override val defaultFontSize: Int?
        get() = 12

    /**
     * Call this method after the sticker config was edited.
     */
    open fun notifyConfigChanged() {
        // Needed because changing fields inside the existing config object never runs the
        // stickerConfig setter.
        markChanged("TextLayerSettings.CONFIG")
    }

    /**
     * Set the boundingBox value.
     *
     * @param value the value for the boundingBox
     */
    fun setBoundingBoxWidth(value: Double) {
        // Stored as given, with no clamping and no rescaling by text size, unlike the width
        // written in updateTextLayout.
        stickerWidthValue = value
        markChanged("TextLayerSettings.BOUNDING_BOX")
        markChanged("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    }

    open fun updateTextLayout(
        x: Double,
        y: Double,
        angle: Float,
        textSize: Double,
        stickerWidth: Double
    ): TextLayerSettings {

        isSpriteEnabled = true
        spriteX = x
        spriteY = y
        spriteAngle = angle

        // The raw argument is compared, so a value equal to the stored one skips both the clamp
        // and the TEXT_SIZE event.
        if (stickerTextSizeValue != textSize) {
            stickerTextSizeValue = MathUtils.clamp(textSize, Companion.lowerBound, Companion.upperBound)
            markChanged("TextLayerSettings.TEXT_SIZE")
        }

        // Rescale the width to the stored text size
        stickerWidthValue = stickerWidth * (stickerTextSizeValue / textSize)

        // By this point the width has been scaled by stored size over requested size: textSize 2.0
        // and width 4.0 store 1.5 and 3.0, keeping their proportion, while a textSize of 0 makes
        // the width infinite or NaN.
        markChanged("TextLayerSettings.SpriteLayer.POSITION")
        markChanged("TextLayerSettings.BOUNDING_BOX")

        // Marked last, after the position and bounding-box events.
        markChanged("TextLayerSettings.SpriteLayer.PLACEMENT_INVALID")

        return this
    }

    override fun toEventKey(event: String): String {
        return "TextLayerSettings.$event"
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Always true, whatever isFeatureEnabled returns.
     */
    override val isEnabled: Boolean
        get() {
            return true
        }

    override val isFlipSupported: Boolean
        get() = false

    companion object {
        /**
         * These are shared, mutable Java static fields that clampedTextSize and updateTextLayout
         * read on every call.
         */
        @JvmField
        var lowerBound: Double = 0.01

        @JvmField
        var upperBound: Double = 1.5

        @JvmField
        val CREATOR: Parcelable.Creator<TextLayerSettings> =
            object : Parcelable.Creator<TextLayerSettings> {
                override fun createFromParcel(source: Parcel): TextLayerSettings =
                    TextLayerSettings(source)

                override fun newArray(size: Int): Array<TextLayerSettings?> =
                    arrayOfNulls(size)
            }
    }
}
