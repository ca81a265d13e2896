package conversion

import kotlin.math.roundToInt

/**
 * A length as a whole number of pixels, rounded.
 */
fun Float.toPixels(): Int = roundToInt()
