package ly.img.android.pesdk.backend.layer

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.SizeF
import backgroundremoval.BackgroundRemovalState
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.ai.BackgroundRemover
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner2
import ly.img.android.pesdk.utils.ColorMatrixUtils

/**
 * An image sticker drawn from a still picture of its source.
 */
open class FallbackSpriteLayer(
    stateHandler: StateHandler,
    protected val settings: ImageStickerLayerSettings
) : SnapLayer(stateHandler, settings) {

    /** The size of the sticker's picture in pixels. */
    @JvmField
    var spriteWidth = 0
    @JvmField
    var spriteHeight = 0

    /** True while the sticker's picture is still loading. */
    @JvmField
    var cacheLoading = false
    /** True once the sticker was drawn from its own picture. */
    @JvmField
    var initialTextureRendered = false

    private var setupDone = false
    private var startSize = 0.0

    fun isSetupDone() = setupDone

    /** The context the sticker's picture is made in: a drawing in code (a smart sticker) finds this editor's state through it. */
    private val stateContext: Context by lazy {
        object : ContextWrapper(AppContext.getContext()), StateHandlerOwner2 {
            override fun getStateHandler() = this@FallbackSpriteLayer.stateHandler
        }
    }

    private fun stickerSource(): ImageSource = settings.currentSticker().stickerSource.also { it.setContext(stateContext) }

    override fun glSetup(): Boolean {
        val size = stickerSource().size
        spriteWidth = size.width
        spriteHeight = size.height
        if (spriteWidth > 0 && spriteHeight > 0) settings.serializeAspect = spriteHeight / spriteWidth.toDouble()
        setupDone = true
        afterGlSetupDone()
        return true
    }

    /**
     * Runs once the GL objects exist; the picture starts loading.
     */
    open fun afterGlSetupDone() {
        cacheLoading = true
        refresh()
    }

    override fun refreshSync(): Boolean = super.refreshSync().also {
        cacheLoading = false
        initialTextureRendered = initialTextureRendered || it
    }

    override fun spriteSize(unit: Float) = SizeF((settings.stickerWidth() * unit).toFloat(), (settings.stickerHeight() * unit).toFloat())

    /**
     * The sticker's picture with its colour options ([spriteColorMatrix]).
     */
    override fun drawSprite(width: Int, height: Int): Bitmap? {
        val source = stickerSource().getBitmap(width, height, true) ?: return null
        val picture = segmented(source)
        val matrix = spriteColorMatrix()
        return Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888).also {
            Canvas(it).drawBitmap(picture, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG).apply { colorFilter = ColorMatrixColorFilter(matrix) })
        }
    }

    /**
     * Runs the background remover over the picture of an uploaded sticker whose support is not
     * known yet, and of one whose background is to be removed: the layer learns if the picture has
     * a foreground, and with [ImageStickerLayerSettings.removeBackground] set the background is cut
     * away along the mask.
     */
    private fun segmented(picture: Bitmap): Bitmap {
        val check = settings.currentSticker().isTemporary && settings.backgroundRemovalState == BackgroundRemovalState.UNKNOWN
        if (!check && !settings.removeBackground) return picture
        // The mask is found on the sticker's picture at the size of the remover's region grid.
        val probe = stickerSource().getBitmap(256, 256, true) ?: return picture
        var result = picture
        BackgroundRemover().also { remover ->
            remover.maskCallback = { mask, hasForeground ->
                settings.updateBackgroundRemovalState(if (hasForeground) BackgroundRemovalState.YES else BackgroundRemovalState.NO)
                if (settings.removeBackground && hasForeground) {
                    result = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888).also {
                        val canvas = Canvas(it)
                        canvas.drawBitmap(Bitmap.createScaledBitmap(mask, picture.width, picture.height, true), 0f, 0f, null)
                        canvas.drawBitmap(picture, 0f, 0f, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) })
                    }
                }
            }
        }.segmentBitmap(false) { probe }
        return result
    }

    /**
     * The sticker's colour options: saturation, contrast and brightness as the adjustments apply
     * them, then filled with the solid colour or tinted with the colorize colour, and faded by its
     * alpha.
     */
    protected fun spriteColorMatrix() = ColorMatrix().apply {
        postConcat(ColorMatrixUtils.saturationMatrix(settings.saturation))
        postConcat(ColorMatrixUtils.contrastMatrix(settings.contrast))
        postConcat(ColorMatrixUtils.brightnessMatrix(settings.brightness))
        val mode = settings.backgroundMode()
        val color = if (mode == ImageStickerLayerSettings.BackgroundMode.SOLID) settings.solidColor else settings.colorizedColor
        when (mode) {
            ImageStickerLayerSettings.BackgroundMode.SOLID -> postConcat(ColorMatrix(floatArrayOf(
                0f, 0f, 0f, 0f, Color.red(color).toFloat(),
                0f, 0f, 0f, 0f, Color.green(color).toFloat(),
                0f, 0f, 0f, 0f, Color.blue(color).toFloat(),
                0f, 0f, 0f, Color.alpha(color) / 255f, 0f
            )))
            ImageStickerLayerSettings.BackgroundMode.COLORIZED -> {
                postConcat(ColorMatrixUtils.saturationMatrix(-1f))
                postConcat(ColorMatrix().apply { setScale(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f) })
            }
            else -> {}
        }
        postConcat(ColorMatrix().apply { setScale(1f, 1f, 1f, settings.alpha) })
    }

    override fun contentKey(): Any = settings.run {
        listOf(currentSticker(), saturation, contrast, brightness, solidColor, colorizedColor, alpha, removeBackground)
    }

    override fun onPlacementStart() {
        startSize = settings.clampedStickerSize()
    }

    override fun applyPlacement(x: Double, y: Double, angle: Float, scale: Float) {
        settings.setTransform(x, y, angle, startSize * scale)
    }

    override val rotationSnapPoints: FloatArray
        get() = SORTED_ROTATION_SNAP_POINTS
    override val snapRange: Float
        get() = SNAP_RANGE_IN_DP
    override val snapEdges: FloatArray
        get() = floatArrayOf(SNAP_LEFT, SNAP_TOP, SNAP_RIGHT, SNAP_BOTTOM)
    override val snapToHorizontalCenter: Boolean
        get() = SNAP_HORIZONTAL_CENTER
    override val snapToVerticalCenter: Boolean
        get() = SNAP_VERTICAL_CENTER

    companion object {
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f)
        @JvmField
        var SNAP_RANGE_IN_DP = 8f
        @JvmField
        var SNAP_LEFT = Float.NaN
        @JvmField
        var SNAP_TOP = Float.NaN
        @JvmField
        var SNAP_RIGHT = Float.NaN
        @JvmField
        var SNAP_BOTTOM = Float.NaN
        @JvmField
        var SNAP_HORIZONTAL_CENTER = true
        @JvmField
        var SNAP_VERTICAL_CENTER = true
    }
}
