package geometry

/**
 * A crop given relative to the image (0..1 on each axis), with the image aspect it was made for.
 */
class CropTransform(val left: Double, val top: Double, val right: Double, val bottom: Double, val aspect: Float) {
    val width: Double get() = right - left
    val height: Double get() = bottom - top
    val centerX: Double get() = (left + right) / 2.0
    val centerY: Double get() = (top + bottom) / 2.0
}
