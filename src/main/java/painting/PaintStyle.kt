package painting

/**
 * How a stroke is painted: [size] is its radius as a part of the image's longer side, [hardness]
 * (0..1) how sharp its edge is, [color] an ARGB colour.
 */
data class PaintStyle(val size: Double, val hardness: Double, val color: Int)
