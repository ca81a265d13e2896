package ly.img.android.pesdk.backend.layer.base

/**
 * A drawing object of a layer on the editor canvas, made by its layer settings.
 */
interface LayerI {
    /**
     * Puts the layer on the canvas; false if it already was.
     */
    fun onAttached(): Boolean

    fun onDetached()

    fun onSizeChanged(width: Int, height: Int)
}
