package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.math.MathContext

/**
 * A crop ratio of the crop tool, width:height (16:9 is `CropAspect("imgly_crop_16_9", 16, 9)`).
 * A free crop has no ratio (width and height 0). Hidden aspects are matched but not listed.
 */
class CropAspect : ConfigAsset {

    override val configType get() = CropAspect::class.java

    val width: Int
    val height: Int
    val isHidden: Boolean

    /**
     * width / height as a float; NaN for a free crop.
     */
    val ratio: Float
        get() = width.toFloat() / height

    @JvmOverloads
    constructor(id: String, width: Int, height: Int, isHidden: Boolean = false) : super(id) {
        this.width = width
        this.height = height
        this.isHidden = isHidden
    }

    private constructor(parcel: Parcel) : super(parcel) {
        width = parcel.readInt()
        height = parcel.readInt()
        isHidden = parcel.readByte().toInt() == 1
    }

    /**
     * True for a free crop: any ratio, up to the full image.
     */
    fun isFull() = width <= 0 || height <= 0

    /**
     * width / height to 7 digits (the precision FrameConfig compares with). Throws
     * ArithmeticException for a free crop, so check [isFull] first.
     */
    fun aspect(): BigDecimal = width.toBigDecimal().divide(height.toBigDecimal(), MathContext.DECIMAL32)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeByte((if (isHidden) 1 else 0).toByte())
    }

    companion object {
        @JvmField
        val FREE_CROP = CropAspect("imgly_crop_free", 0, 0)

        /**
         * The aspect of an item that names none.
         */
        @JvmField
        val DEFAULT = FREE_CROP

        @JvmField
        val CREATOR = object : Parcelable.Creator<CropAspect> {
            override fun createFromParcel(source: Parcel) = CropAspect(source)
            override fun newArray(size: Int) = arrayOfNulls<CropAspect>(size)
        }
    }
}
