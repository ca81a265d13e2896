package ly.img.android.pesdk.utils

/**
 * Sets every element to 0.
 */
fun ShortArray.clear() = fill(0)
