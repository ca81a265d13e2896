package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlObject

/**
 * Property delegates for operations.
 */
object OperationDelegates {
    /**
     * A GL object made on first use, and made again after the GL context was lost.
     */
    class LazyInit<T>(init: () -> T) : GlObject.ValueDelegate<T>(init)
}
