/*
 * Holds an image's stored pixel dimensions together with the dimensions it has once a rotation is
 * applied, plus the bitmap config. The constructors all end in the primary one, which swaps width
 * and height for quarter-turn rotations. Equality, hashing, aspect ratio and area use only the
 * rotated width and height and the config. Parcelling writes real sizes, rotated sizes, rotation
 * and config in a fixed order that the parcel constructor reads back in the same order.
 */
package ly.img.android.pesdk.backend.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class ImageSize : Parcelable {
    @JvmField
    val realWidth: Int
    @JvmField
    var realHeight: Int
    private val rotation: Int
    @JvmField
    val width: Int
    @JvmField
    val height: Int
    @JvmField
    val config: Bitmap.Config

    /**
     * An empty size reports 1 instead of dividing by zero; 1920 by 1080 gives about 1.778.
     */
    val aspectRatio: Float
        get() = if (isEmpty) 1f else width / height.toFloat()

    val area: Int
        get() = width * height

    @kotlin.jvm.JvmOverloads
    constructor(realWidth: Int, realHeight: Int, config: Bitmap.Config = Bitmap.Config.ARGB_8888, rotation: Int = 0) {
        this.realWidth = realWidth
        this.realHeight = realHeight
        this.rotation = rotation
        // Rotations of 90 and 270 leave a remainder of 90 and swap the axes, so 1920x1080 at 90
        // becomes width 1080 and height 1920; 0 and 180 keep them.
        if (rotation % 180 == 90) {
            this.width = realHeight
            this.height = realWidth
        } else {
            this.width = realWidth
            this.height = realHeight
        }
        this.config = config
    }

    constructor(size: IntArray, rotation: Int) : this(size, Bitmap.Config.ARGB_8888, rotation)

    @kotlin.jvm.JvmOverloads
    constructor(size: IntArray, config: Bitmap.Config = Bitmap.Config.ARGB_8888, rotation: Int = 0) : this(
        size[0],
        size[1],
        config,
        rotation
    )

    constructor(realWidth: Int, realHeight: Int, rotation: Int = 0) : this(
        realWidth,
        realHeight,
        Bitmap.Config.ARGB_8888,
        rotation
    )

    val isEmpty: Boolean get() = width <= 0 || height <= 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class check is exact, so a subclass instance never equals an ImageSize.
        if (null == other || ImageSize::class != other::class) return false

        other as ImageSize

        // Real sizes and rotation are ignored, so 1080x1920 at 0 equals 1920x1080 at 90.
        if (width != other.width) return false
        if (height != other.height) return false
        return config == other.config
    }

    override fun hashCode(): Int {
        return (width * 31 + height) * 31 + config.hashCode()
    }

    override fun toString(): String {
        return "ImageSize(width=$width, height=$height, realWidth=$realWidth, realHeight=$realHeight, rotation=$rotation, config=$config)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.realWidth)
        dest.writeInt(this.realHeight)
        dest.writeInt(this.width)
        dest.writeInt(this.height)
        dest.writeInt(this.rotation)
        dest.writeSerializable(this.config)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them, so the two must change
     * together.
     */
    protected constructor(parcel: Parcel) {
        this.realWidth = parcel.readInt()
        this.realHeight = parcel.readInt()
        this.width = parcel.readInt()
        this.height = parcel.readInt()
        this.rotation = parcel.readInt()
        this.config = parcel.readSerializable() as Bitmap.Config
    }

    companion object {
        @JvmField
        val EMPTY = ImageSize(0, 0, 0)

        @JvmField
        val CREATOR: Parcelable.Creator<ImageSize> = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(source: Parcel): ImageSize {
                return ImageSize(source)
            }

            override fun newArray(size: Int): Array<ImageSize?> {
                return arrayOfNulls(size)
            }
        }
    }
}
