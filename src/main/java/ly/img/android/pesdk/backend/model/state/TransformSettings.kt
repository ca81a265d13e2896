package ly.img.android.pesdk.backend.model.state

import android.graphics.Matrix
import android.os.Parcel
import android.os.Parcelable
import geometry.CropRect
import geometry.CropTransform
import geometry.Matrix2
import kotlin.math.abs
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.config.CropAspect
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Crop, orientation, straightening angle and mirror of the image.
 *
 * The crop is kept relative to the image (0..1 of its width and height): its centre is a point of
 * the image, its width and height are the output's, measured upright. [obtainTransformation] turns
 * the image around the crop centre (mirror first, then [rotation]), which makes the crop an upright
 * rect; in image space the crop is that rect turned back.
 */
open class TransformSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    private var cropLeft: Double by defaultProperty(0.0, RevertStrategy.PRIMITIVE)
    private var cropTop: Double by defaultProperty(0.0, RevertStrategy.PRIMITIVE)
    private var cropRight: Double by defaultProperty(1.0, RevertStrategy.PRIMITIVE)
    private var cropBottom: Double by defaultProperty(1.0, RevertStrategy.PRIMITIVE)
    private var angleValue: Int by defaultProperty(0, RevertStrategy.PRIMITIVE)
    private var rotationValue: Float by defaultProperty(0f, RevertStrategy.PRIMITIVE)
    private var flippedValue: Boolean by defaultProperty(false, RevertStrategy.PRIMITIVE)

    // Declared last, so its restore runs after all other values are back.
    private var cropAspectValue: CropAspect by DefaultPropertyDelegate(
        CropAspect.FREE_CROP, CropAspect::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(),
        afterRestore = { markChanged("TransformSettings.STATE_REVERTED") }
    )

    private var imageWidth = 0
    private var imageHeight = 0

    /**
     * Orientation in degrees, a multiple of 90 from 0 to 270.
     */
    var angle: Int
        get() = angleValue
        set(value) {
            angleValue = ((value % 360) + 360) % 360
            markChanged("TransformSettings.ROTATION")
        }

    /**
     * The whole turn of the image in degrees: [angle] plus the straightening angle.
     */
    val rotation: Float
        get() = angleValue + rotationValue

    /**
     * The aspect the crop keeps; [CropAspect.FREE_CROP] keeps none.
     */
    val cropAspect: CropAspect
        get() = cropAspectValue

    /**
     * The crop's size in pixels; empty until the source size is known.
     */
    val exportSize: ImageSize
        get() = ImageSize(((cropRight - cropLeft) * imageWidth).roundToInt(), ((cropBottom - cropTop) * imageHeight).roundToInt(), 0)

    fun setRotationDegrees(degrees: Float) {
        rotationValue = degrees
        markChanged("TransformSettings.ROTATION")
    }

    /**
     * Mirrors the image left to right.
     */
    fun isCropFlipped(): Boolean = flippedValue

    fun setCropFlipped(flipped: Boolean) {
        flippedValue = flipped
        markChanged("TransformSettings.HORIZONTAL_FLIP")
    }

    /**
     * Sets the crop from values relative to the image. Sends CROP_RECT, or CROP_RECT_TRANSLATE
     * when only the place of the crop changed.
     */
    fun setCropRect(crop: CropTransform) {
        val resized = abs((cropRight - cropLeft) - crop.width) > EPSILON || abs((cropBottom - cropTop) - crop.height) > EPSILON
        val moved = abs(cropLeft - crop.left) > EPSILON || abs(cropTop - crop.top) > EPSILON
        cropLeft = crop.left
        cropTop = crop.top
        cropRight = crop.right
        cropBottom = crop.bottom
        if (resized) {
            markChanged("TransformSettings.CROP_RECT")
        } else if (moved) {
            markChanged("TransformSettings.CROP_RECT_TRANSLATE")
        }
    }

    /**
     * Sets the aspect and, if it is not free, the largest crop of that aspect centred on the image.
     */
    fun setCropAspect(aspect: CropAspect) {
        cropAspectValue = aspect
        markChanged("TransformSettings.ASPECT")
        fitCropToAspect()
    }

    /**
     * True if the crop has to keep an aspect that the whole (turned) image does not have.
     */
    fun isCropUnmatched(): Boolean {
        val aspect = cropAspectValue
        if (aspect.isFull() || imageWidth <= 0 || imageHeight <= 0) return false
        val imageAspect = if (angleValue % 180 == 0) imageWidth / imageHeight.toFloat() else imageHeight / imageWidth.toFloat()
        return abs(imageAspect - aspect.ratio) > ASPECT_TOLERANCE
    }

    /**
     * Takes the size of the loaded source; a fixed aspect then sets the crop anew.
     */
    fun onSourceInfoLoaded(loadState: LoadState) {
        val size = loadState.getSourceSize()
        if (size.width == imageWidth && size.height == imageHeight) return
        imageWidth = size.width
        imageHeight = size.height
        if (!cropAspectValue.isFull()) fitCropToAspect()
        markChanged("TransformSettings.CROP_RECT")
    }

    /**
     * The crop in pixels, upright (in the space [obtainTransformation] maps the image to).
     */
    fun getCropRect(dest: CropRect): CropRect {
        dest.set(
            (cropLeft * imageWidth).toFloat(), (cropTop * imageHeight).toFloat(),
            (cropRight * imageWidth).toFloat(), (cropBottom * imageHeight).toFloat()
        )
        return dest
    }

    fun obtainCropRect(): CropRect = getCropRect(CropRect.obtain())

    /**
     * The crop in image space (the upright crop turned back onto the image) mapped by
     * [transformation]; the bounds of the result are written into [dest]. With the identity it is
     * the part of the image the crop covers, with [obtainTransformation] the upright crop.
     */
    fun getTransformedCropRect(dest: CropRect, transformation: Matrix): CropRect {
        val toImage = obtainTransformation()
        val matrix = Matrix2.obtain()
        try {
            toImage.invert(matrix)
            matrix.postConcat(transformation)
            getCropRect(dest)
            matrix.mapRect(dest)
        } finally {
            toImage.recycle()
            matrix.recycle()
        }
        return dest
    }

    fun obtainCropRect(transformation: Matrix): CropRect = getTransformedCropRect(CropRect.obtain(), transformation)

    /**
     * The matrix that turns image coordinates around the crop centre: mirror, then [rotation].
     * The caller recycles it.
     */
    fun obtainTransformation(): Matrix2 {
        val center = floatArrayOf(((cropLeft + cropRight) / 2 * imageWidth).toFloat(), ((cropTop + cropBottom) / 2 * imageHeight).toFloat())
        return Matrix2.obtain().also { it.setTransformation(1f, rotation, flippedValue, center, center) }
    }

    private fun fitCropToAspect() {
        val aspect = cropAspectValue
        if (aspect.isFull() || imageWidth <= 0 || imageHeight <= 0) return
        // The upright image is turned by the orientation, so its sides swap at 90 and 270 degrees.
        val turned = angleValue % 180 != 0
        val uprightWidth = (if (turned) imageHeight else imageWidth).toDouble()
        val uprightHeight = (if (turned) imageWidth else imageHeight).toDouble()
        val ratio = aspect.ratio.toDouble()
        val width = minOf(uprightWidth, uprightHeight * ratio)
        val height = width / ratio
        setCropRect(CropTransform(
            0.5 - width / 2 / imageWidth, 0.5 - height / 2 / imageHeight,
            0.5 + width / 2 / imageWidth, 0.5 + height / 2 / imageHeight,
            imageWidth / imageHeight.toFloat()
        ))
    }

    public override fun clone(): Any = super.clone()

    companion object {
        private const val EPSILON = 1e-9
        private const val ASPECT_TOLERANCE = 0.01f

        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel): TransformSettings = TransformSettings(source)
            override fun newArray(size: Int): Array<TransformSettings?> = arrayOfNulls(size)
        }
    }
}
