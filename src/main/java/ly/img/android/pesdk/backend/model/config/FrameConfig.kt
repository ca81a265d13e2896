/*
 * Describes a frame asset: color and mask image sources, an optional crop aspect and transform,
 * and cached pixel bounds, from which it derives the aspect ratio a frame expects.
 * computeFrameBounds caches bounds from the frame source's size, and getImageLimit then reuses
 * them. aspectRatio divides those bounds, and scale chooses between the crop's aspect and that
 * ratio unless a transform is set or the frame is empty. isScaleEqual compares a crop aspect with
 * scale using the shared TOLERANCE, and the Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package ly.img.android.pesdk.backend.model.config

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import geometry.RectUtils
import transform.Transform
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.utils.BigDecimalUtils
import java.math.BigDecimal
import java.math.MathContext

/**
 * The Meta infos for Frames
 */
open class FrameConfig : ConfigAsset {

    /** The frameSource wich holds the color data. */
    val frameSource: ImageSource?

    /** The frameSource wich holds the mask data. */
    val maskSource: ImageSource?

    private var imageLimit: Rect? = null

    /**
     * Stays null for instances built through the public constructor, since only the Parcel
     * constructor fills it. While it is null, scale falls back to aspectRatio and isFullImage
     * reports true.
     */
    private val crop: CropAspect?

    val flags: Int

    val transform: Transform?

    val mirrored: Boolean

    /**
     * computeFrameBounds fills this on first use and keeps it, so a later change in the source's
     * size is not picked up. The field is also written to and read from the Parcel.
     */
    private var frameBounds: Rect? = null

    /**
     * Ratio of the frame
     */
    val ratio: Float

    val inverted: Boolean

    open val scale: BigDecimal?
        get(){
            // Null whenever isTransformed is true. Otherwise a missing or full crop falls through
            // the elvis to aspectRatio, and only a partial crop yields its own aspect. For
            // example, no crop with 1920x1080 bounds gives 1.777778.
            var scale: BigDecimal? = null
            if (!isTransformed) {
                scale = crop?.run {
                    if (isFull()) {
                        null
                    } else {
                        aspect()
                    }
                } ?: aspectRatio
            }
            return scale
        }

    open val aspectRatio: BigDecimal
        get(){
            with(getImageLimit()) {
                // Rounded to seven significant digits by DECIMAL32, so 1920/1080 becomes 1.777778.
                // A zero height makes BigDecimal.divide throw ArithmeticException.
                return width().toBigDecimal().divide(height().toBigDecimal(), MathContext.DECIMAL32)
            }
        }

    /**
     * @param id    A unique identifier which represents this sticker element.
     * @param transform   The transform of this asset, if any.
     * @param ratio   The ratio of the source
     */
    @JvmOverloads
    constructor(id: String, transform: Transform?, ratio: Float,
                mirrored: Boolean = false): this(id, transform, ratio, mirrored, Int.MIN_VALUE)

    /**
     * Leaves frameSource, maskSource and crop null and inverted false. The public constructor
     * passes Int.MIN_VALUE as flags, so every instance built through it carries that flag value.
     */
    private constructor(
            id: String,
            transform: Transform?,
            ratio: Float,
            mirrored: Boolean,
            flags: Int) : super(id) {
        frameSource = null
        maskSource = null
        crop = null
        this.transform = transform
        this.mirrored = mirrored
        this.ratio = ratio
        this.inverted = false
        this.flags = flags
    }

    /**
     * Mirrored, inverted, crop and the cached bounds are not compared, so configs that differ only
     * in those count as equal. hashCode returns flags, which equal instances share.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as FrameConfig

        if (flags != other.flags) return false
        if (frameSource != other.frameSource) return false
        if (maskSource != other.maskSource) return false
        if (ratio != other.ratio) return false
        if (transform != other.transform) return false

        return true
    }

    open fun computeFrameBounds(): Rect {
        if (frameBounds == null) {
            // Without a frame source, the bounds take ImageSize.EMPTY's dimensions.
            val size = (frameSource?.size ?: ImageSize.EMPTY)
            frameBounds = RectUtils.obtain(0, 0, size.width, size.height)
        }
        return frameBounds!!
    }

    open fun getImageLimit(): Rect {
        // The first call stores the very Rect object held in frameBounds, so both fields then
        // refer to one instance.
        return imageLimit ?: computeFrameBounds().also { imageLimit = it }
    }

    open fun isScaleEqual(cropAspect: CropAspect?): Boolean {
        // A reference check comes first, so two nulls or the same crop object match at once.
        if (crop === cropAspect) {
            return true
        } else if (cropAspect == null) {
            return false
        } else {
            val A = cropAspect.aspect()
            // When scale is null (transformed or empty frame), B equals A, so any non-null crop is
            // reported equal. For example, aspect 1.5 against scale 1.5005 differs by 0.0005,
            // inside the default TOLERANCE of 0.001.
            val B = scale ?: cropAspect.aspect()
            if (BigDecimalUtils.wrap(A.subtract(B).abs()).isWithin(BigDecimal(TOLERANCE))) {
                return true
            }
        }
        return false
    }

    /**
     * True if a transform is set.
     * isTransformed is also true if the current Layer is empty.
     */
    open val isTransformed get() = transform != null || isEmpty

    /**
     * A missing crop counts as full, because null != false is true.
     */
    open val isFullImage get() = crop?.isFull() != false

    open val isEmpty get() = frameSource == null && transform == null

    /**
     * @suppress
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        // Reads mirror writeToParcel field for field. inverted travels as a byte but mirrored as
        // an int, so both sides must keep the same encodings.
        inverted = parcel.readByte() != 0.toByte()
        frameSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        maskSource = parcel.readParcelable(ImageSource::class.java.classLoader)
        crop = parcel.readParcelable(CropAspect::class.java.classLoader)
        imageLimit = parcel.readParcelable(Rect::class.java.classLoader)
        flags = parcel.readInt()
        transform = parcel.readParcelable(Transform::class.java.classLoader)
        ratio = parcel.readFloat()
        mirrored = parcel.readInt() != 0
        frameBounds = parcel.readParcelable(Rect::class.java.classLoader)
    }

    /**
     * @suppress
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeByte(if (inverted) 1 else 0)
        dest.writeParcelable(frameSource, flags)
        dest.writeParcelable(maskSource, flags)
        dest.writeParcelable(crop, flags)
        dest.writeParcelable(imageLimit, flags)
        dest.writeInt(this.flags)
        dest.writeParcelable(transform, flags)
        dest.writeFloat(ratio)
        dest.writeInt(if (mirrored) 1 else 0)
        dest.writeParcelable(frameBounds, flags)
    }

    /**
     * @suppress
     */
    override fun describeContents() = 0

    /**
     * @suppress
     */
    override val configType: Class<FrameConfig> get() = FrameConfig::class.java

    /**
     * @suppress
     */
    override fun hashCode() = flags

    companion object {
        /**
         * Tolerance for comparing scales
         */
        @JvmField
        var TOLERANCE: Double = 0.001

        /**
         * @suppress
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<FrameConfig> {
            override fun createFromParcel(parcel: Parcel) =
                    FrameConfig(parcel)

            override fun newArray(size: Int) = arrayOfNulls<FrameConfig>(size)
        }

        /**
         * Built through the public constructor with a null transform, so isEmpty and hence
         * isTransformed are true and its scale is null.
         */
        @JvmField
        val NONE = FrameConfig(
                "imgly_frame_none",
                null,
                1.0f)
    }
}
