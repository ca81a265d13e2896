/*
 * Holds twelve float colour adjustments as delegated properties, with gamma neutral at 1 and the
 * rest neutral at 0. Each DefaultPropertyDelegate gets a default, the boxed Float type,
 * RevertStrategy.PRIMITIVE, a true flag and two event names: one for its own value and a
 * PREVIEW_DIRTY name that all twelve share. onCreate resets the values through resetAll, but only
 * when the adjustments feature is supported. Instances can also be rebuilt from a Parcel, through
 * the protected constructor that CREATOR calls.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class ColorAdjustmentSettings : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The reset runs after super.onCreate(). When Feature.ADJUSTMENTS is not supported, resetAll
     * is skipped and the properties keep whatever their delegates already hold.
     */
    override fun onCreate() {
        super.onCreate()
        if (isFeatureEnabled()) {
            resetAll()
        }
    }

    /**
     * This is final, so subclasses cannot change the gating that onCreate relies on. The answer
     * comes entirely from isFeatureSupported for Feature.ADJUSTMENTS.
     */
    final override fun isFeatureEnabled(): Boolean
        = isFeatureSupported(Feature.ADJUSTMENTS)

    /**
     * Gamma adjustment, 1 when neutral.*/
    var gamma: Float by DefaultPropertyDelegate(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Black level adjustment, 0 when neutral.*/
    var blacks: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * White level adjustment, 0 when neutral.*/
    var whites: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.WHITES", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Shadow adjustment, 0 when neutral.*/
    var shadow: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Clarity adjustment, 0 when neutral.*/
    var clarity: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.CLARITY", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Exposure adjustment, 0 when neutral.*/
    var exposure: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Contrast adjustment, 0 when neutral.*/
    var contrast: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Highlight adjustment, 0 when neutral.*/
    var highlight: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Sharpness adjustment, 0 when neutral.*/
    var sharpness: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.SHARPNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Saturation adjustment, 0 when neutral.*/
    var saturation: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Brightness adjustment, 0 when neutral.*/
    var brightness: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Temperature adjustment, 0 when neutral.*/
    var temperature: Float by DefaultPropertyDelegate(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.PREVIEW_DIRTY"), null, null, null, null, null)

    /**
     * Each assignment goes through the property's delegate setter rather than a backing field. The
     * neutral values match the delegate defaults, so after exposure = 0.5f a call here sets
     * exposure back to 0 and gamma to 1.
     */
    fun resetAll() {
        gamma = 1F

        blacks = 0F
        whites = 0F
        shadow = 0F
        clarity = 0F
        exposure = 0F
        contrast = 0F

        highlight = 0F
        sharpness = 0F
        saturation = 0F
        brightness = 0F
        temperature = 0F
    }


    /**
     * This only forwards to ImglySettings.clone(), and callers must cast the returned Any to
     * ColorAdjustmentSettings.
     */
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorAdjustmentSettings> = object : Parcelable.Creator<ColorAdjustmentSettings> {
            // Unparcelling goes through the protected Parcel constructor, so the state is read by
            // ImglySettings.
            override fun createFromParcel(source: Parcel): ColorAdjustmentSettings {
                return ColorAdjustmentSettings(source)
            }

            override fun newArray(size: Int): Array<ColorAdjustmentSettings?> {
                // Android asks for the array only to size it, so every slot starts as null.
                return arrayOfNulls(size)
            }
        }
    }
}
