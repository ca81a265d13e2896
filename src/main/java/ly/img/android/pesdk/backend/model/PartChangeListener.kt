package ly.img.android.pesdk.backend.model

/**
 * Told when a [VideoPart] of the composition changes its trim.
 */
fun interface PartChangeListener {
    fun onPartChanged(part: VideoPart)
}
