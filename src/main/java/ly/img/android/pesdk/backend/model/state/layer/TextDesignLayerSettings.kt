/*
 * Holds the editable state of a text-design sprite layer: its text, colour, padding, seed,
 * inversion flag, size and a layout object, all kept in delegated properties. Several setters call
 * markChanged with an event key after writing, and createLayer builds the TextDesignLayer that
 * reads this object. Size lives in sizeValue. Padding is stored relative to it, effectiveSize
 * scales it by an optional ratio, and clampedSizeValue bounds it by the companion limits.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.TextDesignLayer
import ly.img.android.pesdk.backend.layer.base.LayerBase
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextLayout as TextDesign
import ly.img.android.pesdk.utils.SizeUtils

open class TextDesignLayerSettings @Keep @JvmOverloads constructor(
    parcel: Parcel? = null
) : SpriteLayerSettings(parcel) {
    private var sizeValue: Double by DefaultPropertyDelegate(
        0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )

    var padding: Double by DefaultPropertyDelegate(
        0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TextDesignLayerSettings.PADDING"),
        null, null, null, null, null
    )

    private var isTextDesignInverted: Boolean by DefaultPropertyDelegate(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )

    private var stickerConfigValue: TextDesign? by DefaultPropertyDelegate<TextDesign?>(
        null, TextDesign::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(),
        null, null, null, null, null
    )

    var text: String by DefaultPropertyDelegate(
        "", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )

    /**
     * The default is read from System.nanoTime() when the instance is built, so two fresh
     * instances normally get different seeds; outside code can change it only through setSeed.
     */
    var seed: Long by DefaultPropertyDelegate(
        System.nanoTime(), Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(),
        null, null, null, null, null
    )
        private set

    var color: Int by DefaultPropertyDelegate(
        Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TextDesignLayerSettings.COLOR"),
        null, null, null, null, null
    )

    @Keep
    constructor(stickerConfig: TextDesign) : this() {
        // This runs after every property initializer, so it replaces the null default; without it,
        // stickerConfigNonNull throws until setStickerConfig is called.
        stickerConfigValue = stickerConfig
    }

    fun setSeed(seed: Long?) {
        // A null argument throws NullPointerException here, before any event is marked.
        this.seed = seed!!
        markChanged("TextDesignLayerSettings.SEED")
    }

    final override fun isFeatureEnabled(): Boolean = isFeatureSupported(Feature.TEXT_DESIGN)


    override fun getLayerToolId(): String? = "imgly_tool_text_design_options"

    protected override fun createLayer(): LayerBase {
        // stateHandler must already be set, or the !! throws.
        return TextDesignLayer(stateHandler!!, this)
    }

    /**
     * Throws NullPointerException while no layout object has been given through the constructor or
     * setStickerConfig.
     */
    val stickerConfigNonNull: TextDesign
        get() = stickerConfigValue!!

    fun setStickerConfig(value: TextDesign) {
        stickerConfigValue = value
        markChanged("TextDesignLayerSettings.CONFIG")
    }

    fun setScaledPadding(value: Double) {
        // Padding is stored as a fraction of sizeValue, so it follows resizing: with sizeValue
        // 0.75, setScaledPadding(0.15) stores 0.2 and scaledPadding returns 0.15 again; a size of
        // zero gives an infinite or NaN padding.
        padding = value / sizeValue
    }

    val scaledPadding: Double
        get() = padding * sizeValue

    override val initialScale: Float
        get() = 1f

    // Negative while no ratio has been set
    private var sizeRatio: Double = -1.0

    /**
     * Only stores the ratio; unlike setSize, it marks no change.
     */
    fun setSizeRatio(ratio: Double) {
        sizeRatio = ratio
    }

    /**
     * Ratios below 1 shrink the size and larger ones are ignored: sizeValue 0.8 with ratio 0.5
     * gives 0.4, with ratio 2.0 gives 0.8, and the unset ratio of -1 gives 0.8.
     */
    val effectiveSize: Double
        get() = when {
            (sizeRatio < 0) -> sizeValue
            (sizeRatio < 1) -> sizeValue * sizeRatio
            else -> sizeValue
        }

    /**
     * Returns this so calls can be chained; the size is stored unclamped and is bounded only when
     * read through clampedSizeValue.
     */
    open fun setStickerTransform(
        stickerX: Double,
        stickerY: Double,
        stickerAngle: Float,
        stickerSize: Double,
    ): TextDesignLayerSettings {
        isSpriteEnabled = true
        spriteX = stickerX
        spriteY = stickerY
        sizeValue = stickerSize
        spriteAngle = stickerAngle
        markChanged("TextDesignLayerSettings.SpriteLayer.POSITION")
        // Sprite config needs new calculation because of new position
        markChanged("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    fun setSize(value: Double) {
        sizeValue = value
        markChanged("TextDesignLayerSettings.SpriteLayer.POSITION")
        // Sprite config needs new calculation because of new position
        markChanged("TextDesignLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    }

    val isSizeRatioUnset: Boolean
        get() = sizeRatio < 0

    /**
     * Uses the shared companion bounds, so a stored 3.0 reads as 2.5 and 0.01 reads as 0.05.
     */
    val clampedSizeValue: Double
        get() = SizeUtils.clamp(sizeValue, Companion.lowerBound, Companion.upperBound)

    var isInverted: Boolean
        get() = isTextDesignInverted
        set(value) {
            isTextDesignInverted = value
            markChanged("TextDesignLayerSettings.INVERT")
        }

    override val defaultFontSize: Int?
        get() = 12

    companion object {
        /**
         * These are mutable and exposed to Java as static fields, so a change applies to every
         * TextDesignLayerSettings at once.
         */
        @JvmField
        var lowerBound: Double = 0.05

        @JvmField
        var upperBound: Double = 2.5

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignLayerSettings> =
            object : Parcelable.Creator<TextDesignLayerSettings> {
                override fun createFromParcel(source: Parcel): TextDesignLayerSettings =
                    TextDesignLayerSettings(source)

                override fun newArray(size: Int): Array<TextDesignLayerSettings?> =
                    arrayOfNulls(size)
            }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Prefixes the class name, matching the literal keys this class passes to markChanged.
     */
    override fun toEventKey(event: String): String {
        return "TextDesignLayerSettings.$event"
    }

    /**
     * Always true, whatever isFeatureEnabled returns; flipping is always reported as unsupported.
     */
    override val isEnabled: Boolean
        get() {
            return true
        }
    override val isFlipSupported: Boolean
        get() {
            return false
        }

}
