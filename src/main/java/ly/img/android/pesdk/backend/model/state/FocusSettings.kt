package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Holds the focus (tilt-shift) blur: its type, strength and the area kept sharp. Positions are
 * relative to the image, 0 to 1 on each side.
 */
open class FocusSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    enum class FocusType {
        /** No focus blur. */
        NO_FOCUS,
        /** Sharp inside a circle, blurred outside. */
        RADIAL,
        /** Sharp inside a band, blurred on both sides. */
        MIRRORED,
        /** Sharp on one side of a line, blurred on the other. */
        LINEAR,
        /** The whole image blurred. */
        GAUSSIAN
    }

    var type: FocusType by defaultProperty(FocusType.NO_FOCUS, RevertStrategy.PRIMITIVE, "FocusSettings.MODE", feature = Feature.FOCUS)

    /**
     * The blur radius of the blurred parts.
     */
    var blurRadius: Float by defaultProperty(10f, RevertStrategy.PRIMITIVE, "FocusSettings.INTENSITY", feature = Feature.FOCUS)

    /** Centre of the sharp area. */
    var focusX: Double by defaultProperty(0.5, RevertStrategy.PRIMITIVE, "FocusSettings.POSITION", feature = Feature.FOCUS)
        private set
    var focusY: Double by defaultProperty(0.5, RevertStrategy.PRIMITIVE, "FocusSettings.POSITION", feature = Feature.FOCUS)
        private set

    /** Angle of the sharp band or line in degrees. */
    var focusAngle: Float by defaultProperty(0f, RevertStrategy.PRIMITIVE, "FocusSettings.POSITION", feature = Feature.FOCUS)
        private set

    /** Extent that stays fully sharp, and where the blur is full. The blur grows in between. */
    var focusInnerRadius: Double by defaultProperty(0.25, RevertStrategy.PRIMITIVE, "FocusSettings.GRADIENT_RADIUS", feature = Feature.FOCUS)
        private set
    var focusOuterRadius: Double by defaultProperty(0.5, RevertStrategy.PRIMITIVE, "FocusSettings.GRADIENT_RADIUS", feature = Feature.FOCUS)
        private set

    /**
     * Places the sharp area: centre ([x], [y]), [angle] in degrees, and the sharp and fully blurred
     * extents.
     */
    fun setFocusArea(x: Double, y: Double, angle: Float, innerRadius: Double, outerRadius: Double) {
        focusX = x
        focusY = y
        focusAngle = angle
        focusInnerRadius = innerRadius
        focusOuterRadius = outerRadius
    }

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FocusSettings> = object : Parcelable.Creator<FocusSettings> {
            override fun createFromParcel(source: Parcel) = FocusSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FocusSettings?>(size)
        }
    }
}
