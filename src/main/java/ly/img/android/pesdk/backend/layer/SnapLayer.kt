package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.util.SizeF
import gl.GlUtils
import ly.img.android.opengl.canvas.LayerShape
import ly.img.android.opengl.canvas.StageShape
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.LayerPropertyHolder
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MotionEvent2
import ly.img.android.pesdk.utils.ThreadUtils
import programs.GlProgramShapeDraw
import request.RenderRequest
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A sprite (sticker, text...) placed on the image by its settings: centre [SpriteLayerSettings.spriteX]
 * and [SpriteLayerSettings.spriteY] relative to the image, turned by [SpriteLayerSettings.spriteAngle]
 * degrees and mirrored by its flips. Sizes are given relative to the image's shorter side. One
 * finger moves it, two fingers turn and scale it; it snaps to the configured image edges, the
 * centre lines and rotation angles.
 */
abstract class SnapLayer(
    stateHandler: StateHandler,
    private val spriteSettings: SpriteLayerSettings
) : SpriteLayer(stateHandler, spriteSettings) {

    protected val imageRect = Rect()

    /** The image's shorter side, the unit sprite sizes are given in. */
    protected val unit: Float
        get() = min(imageRect.width(), imageRect.height()).toFloat().coerceAtLeast(1f)

    private val texture by LayerPropertyHolder.LayerProperty { GlImageTexture.LINEAR() }
    private val shape by LayerPropertyHolder.LayerProperty { LayerShape(StageShape.DEFAULT_VERTICES, false) }
    private val program by LayerPropertyHolder.LayerProperty { GlProgramShapeDraw() }

    @Volatile
    private var spriteBitmap: Bitmap? = null
    @Volatile
    private var bitmapKey: Any? = null
    private var uploadedBitmap: Bitmap? = null
    private var ownTexture: GlTexture? = null
    private val corners = FloatArray(8)
    private val textureCorners = FloatArray(8)

    private var startX = 0.0
    private var startY = 0.0
    private var startAngle = 0f
    private var startSize = SizeF(0f, 0f)

    /** The sprite's size in image pixels for the image side [unit]. */
    protected abstract fun spriteSize(unit: Float): SizeF

    /** Draws the sprite into a new bitmap of the given size; null while it can not be drawn. */
    protected abstract fun drawSprite(width: Int, height: Int): Bitmap?

    /** What the sprite's picture depends on besides its size; a change draws it again. */
    protected open fun contentKey(): Any? = null

    /**
     * Stores a new placement: centre relative to the image, angle in degrees, and [scale] times the
     * size the sprite had when the gesture started.
     */
    protected abstract fun applyPlacement(x: Double, y: Double, angle: Float, scale: Float)

    /** Makes the size of the sprite at the gesture start the base of the next scale. */
    protected open fun onPlacementStart() {}

    /** The rotation angles (sorted, degrees) a turned sprite snaps to. */
    protected open val rotationSnapPoints: FloatArray
        get() = sortedRotationSnapPoints

    /** The snap distance in dp (and in degrees for the rotation). */
    protected open val snapRange: Float
        get() = SNAP_RANGE_IN_DP

    /** Snap edges relative to the image (left, top, right, bottom; NaN for none) and the centre lines. */
    protected open val snapEdges: FloatArray
        get() = floatArrayOf(snapLeft, snapTop, snapRight, snapBottom)
    protected open val snapToHorizontalCenter: Boolean
        get() = snapHorizontalCenter
    protected open val snapToVerticalCenter: Boolean
        get() = snapVerticalCenter

    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        render()
    }

    override fun isRelativeToCrop() = false

    /**
     * The texture of the sprite (empty before its picture is drawn).
     */
    open fun getGlTexture(): GlTexture = ownTexture ?: texture

    open fun setGlTexture(value: GlTexture) {
        ownTexture = value
    }

    private fun currentKey(): Any {
        val size = spriteSize(unit)
        return listOf(size.width.roundToInt(), size.height.roundToInt(), contentKey())
    }

    /**
     * Draws the sprite's picture again on the calling thread; false if it can not be drawn.
     */
    open fun refreshSync(): Boolean {
        val key = currentKey()
        val size = spriteSize(unit)
        val scale = min(1f, MAX_BITMAP_SIDE / max(size.width, size.height).coerceAtLeast(1f))
        val bitmap = drawSprite((size.width * scale).roundToInt().coerceAtLeast(1), (size.height * scale).roundToInt().coerceAtLeast(1))
            ?: return false
        spriteBitmap = bitmap
        bitmapKey = key
        return true
    }

    /**
     * Draws the sprite's picture again in the background and asks for a frame then.
     */
    open fun refresh() = refreshTask.runInBackground()

    private val refreshTask = object : ThreadUtils.Task("SpriteRefresh") {
        override fun run() {
            if (refreshSync()) render()
        }
    }

    override fun onDrawLayer(requested: RenderRequest) {
        if (imageRect.isEmpty) return
        if (bitmapKey != currentKey()) {
            if (requested.isPreviewMode && spriteBitmap != null) {
                refresh()
                flagAsIncomplete()
            } else if (!refreshSync()) {
                flagAsIncomplete()
                return
            }
        }
        val bitmap = spriteBitmap
        if (bitmap != null && bitmap !== uploadedBitmap) {
            texture.setBitmap(bitmap)
            uploadedBitmap = bitmap
            ownTexture = texture
        }
        val spriteTexture = getGlTexture()

        fillCorners(corners)
        requested.transformation.mapPoints(corners)
        StageShape.mapToStage(corners, requested.region)
        LayerShape.UNIT_COORDINATES.copyInto(textureCorners)
        for (i in textureCorners.indices step 2) {
            if (spriteSettings.isHorizontalFlipped) textureCorners[i] = 1f - textureCorners[i]
            if (spriteSettings.isVerticalFlipped) textureCorners[i + 1] = 1f - textureCorners[i + 1]
        }
        shape.updatePoints(corners, textureCorners, textureCorners)
        GlUtils.prepareDrawing()
        shape.enable(program)
        program.setTexture(spriteTexture)
        shape.draw()
        shape.disable()
    }

    /**
     * The sprite's corners in image pixels, in strip order: left-top, left-bottom, right-top,
     * right-bottom.
     */
    private fun fillCorners(points: FloatArray) {
        val size = spriteSize(unit)
        val centerX = (spriteSettings.spriteX * imageRect.width()).toFloat()
        val centerY = (spriteSettings.spriteY * imageRect.height()).toFloat()
        val left = centerX - size.width / 2
        val top = centerY - size.height / 2
        val right = centerX + size.width / 2
        val bottom = centerY + size.height / 2
        points[0] = left; points[1] = top
        points[2] = left; points[3] = bottom
        points[4] = right; points[5] = top
        points[6] = right; points[7] = bottom
        Matrix().apply { setRotate(spriteSettings.spriteAngle, centerX, centerY) }.mapPoints(points)
    }

    override fun doRespondOnClick(event: MotionEvent2): Boolean {
        if (imageRect.isEmpty) return false
        val size = spriteSize(unit)
        val point = event.getPosition(0)
        val centerX = (spriteSettings.spriteX * imageRect.width()).toFloat()
        val centerY = (spriteSettings.spriteY * imageRect.height()).toFloat()
        Matrix().apply { setRotate(-spriteSettings.spriteAngle, centerX, centerY) }.mapPoints(point)
        return abs(point[0] - centerX) <= size.width / 2 && abs(point[1] - centerY) <= size.height / 2
    }

    override fun onMotionEvent(event: MotionEvent2) {
        if (imageRect.isEmpty || !isMovable()) return
        if (event.isGestureStart()) {
            startX = spriteSettings.spriteX
            startY = spriteSettings.spriteY
            startAngle = spriteSettings.spriteAngle
            startSize = spriteSize(unit)
            onPlacementStart()
            return
        }
        val difference = event.obtainTransformDifference()
        val width = imageRect.width().toFloat()
        val height = imageRect.height().toFloat()
        val range = snapRange * uiDensity / canvasScale()
        var x = (startX * width + difference.xDiff).toFloat()
        var y = (startY * height + difference.yDiff).toFloat()
        val size = startSize
        val scaledWidth = size.width * difference.scale / 2
        val scaledHeight = size.height * difference.scale / 2
        val edges = snapEdges
        if (snapToHorizontalCenter && abs(x - width / 2) < range) x = width / 2
        if (snapToVerticalCenter && abs(y - height / 2) < range) y = height / 2
        if (!edges[0].isNaN() && abs(x - scaledWidth - edges[0] * width) < range) x = edges[0] * width + scaledWidth
        if (!edges[1].isNaN() && abs(y - scaledHeight - edges[1] * height) < range) y = edges[1] * height + scaledHeight
        if (!edges[2].isNaN() && abs(x + scaledWidth - edges[2] * width) < range) x = edges[2] * width - scaledWidth
        if (!edges[3].isNaN() && abs(y + scaledHeight - edges[3] * height) < range) y = edges[3] * height - scaledHeight
        var angle = startAngle + difference.angle
        val normalized = ((angle % 360f) + 360f) % 360f
        rotationSnapPoints.firstOrNull { abs(wrapDegrees(it - normalized)) < snapRange }?.let { angle += wrapDegrees(it - normalized) }
        applyPlacement(x / width.toDouble(), y / height.toDouble(), angle, difference.scale)
        difference.recycle()
        render()
    }

    private fun wrapDegrees(degrees: Float): Float = ((degrees % 360f) + 540f) % 360f - 180f

    private fun canvasScale(): Float {
        val transformation = showState.concatenatedTransformation
        val scale = transformation.mapRadius(1f)
        transformation.recycle()
        return scale.coerceAtLeast(0.0001f)
    }

    companion object {
        private const val MAX_BITMAP_SIDE = 2048f

        @JvmStatic
        var sortedRotationSnapPoints = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f)
        @JvmField
        var SNAP_RANGE_IN_DP = 8f
        @JvmStatic
        var snapLeft = Float.NaN
        @JvmStatic
        var snapTop = Float.NaN
        @JvmStatic
        var snapRight = Float.NaN
        @JvmStatic
        var snapBottom = Float.NaN
        @JvmStatic
        var snapHorizontalCenter = true
        @JvmStatic
        var snapVerticalCenter = true
    }
}
