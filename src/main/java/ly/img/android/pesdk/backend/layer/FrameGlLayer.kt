package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import frame.ImageGroupNative
import frame.LayoutModeNative
import frame.TileModeNative
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.layer.base.LayerPropertyHolder
import ly.img.android.pesdk.backend.model.config.FrameConfig
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MotionEvent2
import programs.GlProgramLayerDraw
import request.RenderRequest
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws the frame of [FrameSettings] around the crop. The frame is put together on a bitmap of the
 * crop's drawn size, from its single image or its four side groups, and laid over the picture with
 * the frame's opacity.
 */
open class FrameGlLayer(stateHandler: StateHandler, private val frameSettings: FrameSettings) : GlLayer(stateHandler) {

    private val layerRect by LayerPropertyHolder.LayerProperty { GlLayerRect() }
    private val frameTexture by LayerPropertyHolder.LayerProperty { GlImageTexture.LINEAR() }
    private val program by LayerPropertyHolder.LayerProperty { GlProgramLayerDraw() }
    private val transformSettings: TransformSettings by lazy { stateHandler.obtainSettings(TransformSettings::class.java) }
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** What the uploaded bitmap was made from; it is made again when this changes. */
    private var composedKey: List<Any>? = null

    init {
        setWillDrawUi(false)
    }

    override fun hasContent() = !frameSettings.getFrameAsset().isEmpty && frameSettings.getAlpha() > 0f

    override fun glSetup(): Boolean {
        composedKey = null
        return super.glSetup()
    }

    override fun drawContent(requested: RenderRequest, texture: GlTexture?) {
        val crop = transformSettings.obtainCropRect(requested.transformation)
        val requestRect = requested.region
        val frame = frameSettings.getFrameAsset()
        val width = crop.width().roundToInt().coerceAtLeast(1)
        val height = crop.height().roundToInt().coerceAtLeast(1)
        val key = listOf(frame, width, height, frameSettings.frameSize)
        if (key != composedKey) {
            frameTexture.setBitmap(composeFrame(frame, width, height, frameSettings.frameSize))
            composedKey = key
        }
        layerRect.setShape(crop, contextRect = requestRect)
        layerRect.setTextureShape(crop, contextRect = requestRect)
        layerRect.enable(program)
        program.setOverlayImage(frameTexture)
        program.setImage(texture)
        program.setIntensity(frameSettings.getAlpha())
        program.setBlendMode(BlendMode.NORMAL)
        layerRect.draw()
        layerRect.disable()
        crop.recycle()
    }

    /**
     * The frame on a [width] x [height] bitmap: its single image stretched over it, or its side
     * groups [frameSize] times the shorter side thick.
     */
    protected fun composeFrame(frame: FrameConfig, width: Int, height: Int, frameSize: Float): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val transform = frame.transform
        if (transform == null) {
            frame.frameSource?.getBitmap(width, height, false)?.let { canvas.drawBitmap(it, null, Rect(0, 0, width, height), paint) }
            return bitmap
        }
        val w = frameSize * min(width, height)
        val (W, H) = width.toFloat() to height.toFloat()
        // The groups that own the corners run the full length; the others fit between them.
        val horizontalInside = transform.layoutMode == LayoutModeNative.HorizontalInside
        val x0 = if (horizontalInside && transform.left != null) w else 0f
        val x1 = if (horizontalInside && transform.right != null) W - w else W
        val y0 = if (!horizontalInside && transform.top != null) w else 0f
        val y1 = if (!horizontalInside && transform.bottom != null) H - w else H
        transform.top?.let { drawGroup(canvas, it, RectF(x0, 0f, x1, w), true) }
        transform.bottom?.let { drawGroup(canvas, it, RectF(x0, H - w, x1, H), true) }
        transform.left?.let { drawGroup(canvas, it, RectF(0f, y0, w, y1), false) }
        transform.right?.let { drawGroup(canvas, it, RectF(W - w, y0, W, y1), false) }
        return bitmap
    }

    /**
     * One side into [area]: the start and end pieces at its ends, keeping their aspect, and the
     * middle piece repeated or stretched between them.
     */
    private fun drawGroup(canvas: Canvas, group: ImageGroupNative, area: RectF, horizontal: Boolean) {
        val thickness = if (horizontal) area.height() else area.width()
        // Length of a piece along the side when drawn [thickness] thick.
        fun lengthOf(piece: Bitmap) = if (horizontal) piece.width * thickness / piece.height else piece.height * thickness / piece.width
        fun place(from: Float, to: Float) =
            if (horizontal) RectF(area.left + from, area.top, area.left + to, area.bottom) else RectF(area.left, area.top + from, area.right, area.top + to)

        val length = if (horizontal) area.width() else area.height()
        var start = 0f
        var end = length
        group.start?.bitmap?.let { piece ->
            start = lengthOf(piece)
            canvas.drawBitmap(piece, null, place(0f, start), paint)
        }
        group.end?.bitmap?.let { piece ->
            end = length - lengthOf(piece)
            canvas.drawBitmap(piece, null, place(end, length), paint)
        }
        val mid = group.mid?.bitmap ?: return
        if (end <= start) return
        if (group.midMode == TileModeNative.Stretch) {
            canvas.drawBitmap(mid, null, place(start, end), paint)
        } else {
            // Whole tiles, each drawn a little longer so that they fill the space between the ends.
            val count = ceil((end - start) / lengthOf(mid)).toInt().coerceAtLeast(1)
            val tile = (end - start) / count
            for (i in 0 until count) canvas.drawBitmap(mid, null, place(start + i * tile, start + (i + 1) * tile), paint)
        }
    }

    override fun doRespondOnClick(event: MotionEvent2) = false

    override fun onMotionEvent(event: MotionEvent2) {}

    override fun isRelativeToCrop() = false

    override fun setImageRect(rect: Rect) {}
}
