package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import geometry.CropRect
import geometry.Matrix2
import java.lang.ref.WeakReference
import ly.img.android.ClassLoaders
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.LayerCanvasView
import ly.img.android.pesdk.utils.ClassLoaderUtils
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The ShowState stores all infos about how the canvas will be translated, scaled, layed out.
 * There you can get Informations like if the image is transparent or writen in a TransparentPng.
 */
class EditorShowState : ImglyState() {

    /**
     * Both holders resolve their settings on first read, so no settings lookup happens while this
     * state is being constructed.
     */
    private val transformSettingsHolder: Lazy<TransformSettings> = lazy { obtainSettings(TransformSettings::class.java) }
    private val loadStateHolder: Lazy<LoadState> = lazy { obtainSettings(LoadState::class.java) }


    /**
     * Useful to decide witch view will be shown.
     */
    private var canvasMode = DEFAULT_CANVAS_MODE

    /**
     * A 1×1 placeholder until the source size is known; getImageRect() treats any width of 1 or
     * less as still unset.
     */
    private var imageRect = Rect(0, 0, 1, 1)
    /**
     * Returns the size of the Image (Content)
     *
     * @return the size of the Image
     */
    fun getImageRect(): Rect {
        // The placeholder is replaced from loadState only off the UI thread. On the UI thread the
        // 1×1 rect is returned unchanged until onLoadStateChanged fills it.
        if (imageRect.width() <= 1 && !ThreadUtils.isMainThread())
            imageRect = Rect(
                    0,
                    0,
                    loadState.getSourceSize().width,
                    loadState.getSourceSize().height
            )
        return imageRect
    }
    /**
     * Returns the Rect of the Image (Content) no matter if the Crop is in this way
     *
     * @return The Rect of the Image
     */
    val permanentCropRect: CropRect = CropRect.permanent(0f, 0f, 1f, 1f)
    /**
     * Information about the source Image and the Shown image.
     */
    private val loadState: LoadState
        get() = loadStateHolder.value

    private var transparent: Boolean = false

    /**
     * Returns if the Image is transparent or writen in a Transparent Png.
     *
     * @return true if the Image has Transparent Pixels or is a Transparent Png.
     */
    val isTransparentOrPng: Boolean
        get() = isPngImage || transparent

    private var isPaused = false
    var isFlagged = false
        private set
    var isResumed = false
        private set
    var isReady = false
        private set
    private var previewReady = false
    /**
     * Returns true if the editor is ready and the initial Preview is shown.
     * During the preview stays black this will be returned false.
     *
     * @return Has the Preview shown one Buffer?
     */
    val isPreviewReady: Boolean
        get() = isReady && previewReady
    private var isPngImage: Boolean = false

    /**
     * Releasing a pending preview invalidates the preview.
     *
     * @param value the value if pending
     */
    var isPendingPreview = false
        set(value) {
            // Setting true only stores the flag. Setting false invalidates the preview only when a
            // pending state is actually released, so false→false does nothing.
            if (value) {
                field = true
            } else if (field) {
                field = false
                invalidatePreview()
            }
        }

    /**
     * The Rect/Size of the Screen. This is the space where rendering is allowed.
     */
    private val stageRect = Rect()
    private val tempStageRect = Rect()
    private var canvasTransformation: Matrix2? = null
    private var previewView: WeakReference<LayerCanvasView?> = WeakReference(null)
    /**
     * -1, or any value ≤ 0, means no bottom cut; getStageRectInto only clamps for positive values.
     */
    private var stageBottomCut = -1
    private var animator: ValueAnimator? = null
    /**
     * Get the concatenated transformation. This should contains all transformation for this moment.
     *
     * @return the concatenated transformation
     */
    val concatenatedTransformation: Matrix2
        get() {
            // The matrix must be assigned before applySettingsCrop, because applyTransformation
            // writes into it through a safe call and would skip a null matrix.
            if (canvasTransformation == null) {
                canvasTransformation = Matrix2.permanent()
                canvasTransformation!!.reset()
                applySettingsCrop(transformSettings)
            }

            // The caller owns the returned matrix and has to recycle it, as transformedCropRectNew
            // does.
            val retval = transformSettings.obtainTransformation()

            // Post-concatenation applies the settings transformation first and the canvas
            // scale/translation after it.
            retval.postConcat(canvasTransformation)

            return retval
        }
    private var scale = 1f



    private val transformSettings: TransformSettings
        get() = transformSettingsHolder.value

    /**
     * Translate a CropRect inside the Crop and rotation transformation to the UIView.
     * To transform it out of the CropRect (in UIView) use the inverted transformation on it.
     *
     * @param transformation The Transformation to transform the rect by.
     * @param dest           the holder
     * @return The transformed CropRect
     */
    fun transformCropRect(transformation: Matrix2?, dest: CropRect?): CropRect {
        // Both arguments are dereferenced with !!, so null throws a NullPointerException.
        return obtainSettings(TransformSettings::class.java).getTransformedCropRect(dest!!, transformation!!)
    }

    // Reuses a temporary rect to prevent allocations.
    private val clampedStageRect: Rect
        get() = getStageRectInto(tempStageRect)

    /**
     * Returns the clamped rect this stage can render to onto the given rect.
     * For example, this will return a smaller rect if the stage is overlapped by keyboards or smt. else.
     * and set the origin to (0,0)
     *
     * @param rect The rect to fill into
     * @return The filled rect
     */
    fun getStageRectInto(rect: Rect): Rect {
        // The cut is compared with the absolute bottom before the offset. Example: stage
        // (0,100,1080,1900) with cut 1500 becomes (0,100,1080,1500), then (0,0,1080,1400).
        rect.set(stageRect)
        if (stageBottomCut > 0) {
            rect.bottom = Math.min(stageRect.bottom, stageBottomCut)
        }

        rect.offsetTo(0, 0)


        return rect
    }

    /**
     * Returns the clamped rect this stage can render to onto the given rect.
     * For example, this will return a smaller rect if the stage is overlapped by keyboards or smt. else.
     * and set the origin to (0,0)
     *
     * @param rect The rect to fill into
     * @return The filled rect
     */
    fun getStageRectF(rect: CropRect): CropRect {
        // Same clamping as getStageRectInto, written into a float CropRect.
        rect.set(stageRect)
        if (stageBottomCut > 0) {
            rect.setBottom(Math.min(stageRect.bottom, stageBottomCut).toFloat())
        }

        rect.offsetTo(0f, 0f)

        return rect
    }
    /**
     * Returns the cropRect that is stored in transformSettings
     *
     * @param dest the CropRect to write into
     * @return the filled CropRect (same as dest)
     */
    fun getCropRectFromSettings(dest: CropRect?): CropRect {
        return obtainSettings(TransformSettings::class.java)
                .getCropRect(dest!!)
    }

    /**
     * Called when the PreviewRendered is finished
     */
    fun onPreviewRendered() {
        // PREVIEW_IS_READY fires only for the first rendered preview; PREVIEW_RENDERED fires on
        // every call.
        if (!previewReady) {
            previewReady = true
            markChanged("EditorShowState.PREVIEW_IS_READY")
        }

        markChanged("EditorShowState.PREVIEW_RENDERED")
    }

    /**
     * Call to en- or disable some Rendering states.
     *
     * @param canvasMode the new canvas mode flags
     */
    fun setCanvasMode(canvasMode: Int) {
        this.canvasMode = canvasMode
        markChanged("EditorShowState.CANVAS_MODE")
    }

    /**
     * Lets the image in the given Rect displayed
     *
     * @param cropRect  the Rect to show
     * @param downScale down scale of the media
     * @param animated  should the transformation be animated
     */
    fun applyCropRect(cropRect: CropRect, downScale: Float, animated: Boolean) {
        // This is the shared tempStageRect, so it is only valid until the next clampedStageRect
        // read.
        val clampedStageRect = clampedStageRect

        // Fit scale, for example a 1080×1400 stage and a 2000×1000 crop at downScale 1 give scaleX
        // 0.54 and scaleY 1.4, so 0.54 is used. A zero-sized crop divides to Infinity, which is a
        // float value, not an exception.
        val scaleX = clampedStageRect.width() / (cropRect.width() * downScale)
        val scaleY = clampedStageRect.height() / (cropRect.height() * downScale)


        var scale = Math.min(scaleX, scaleY)
        // A zero-sized stage would give scale 0, a zero-sized crop NaN or Infinity. The floor keeps
        // it at 0.0001 so the matrix never collapses.
        scale = if (scale.isFinite()) scale.coerceAtLeast(0.0001f) else 0.0001f


        // These are shared scratch arrays. animateTransformation copies them into the listener, so
        // reusing them on the next call does not change a running animation's target.
        sourcePoint[0] = cropRect.centerX()
        sourcePoint[1] = cropRect.centerY()


        destinationPoint[0] = clampedStageRect.centerX().toFloat()
        destinationPoint[1] = clampedStageRect.centerY().toFloat()


        if (animated) {
            // The animation starts after 200 ms and runs for 500 ms.
            animateTransformation(200, 500, scale, sourcePoint, destinationPoint)
        } else {
            applyTransformation(scale, sourcePoint, destinationPoint)
        }
    }

    /**
     * Call this after transforming the crop to lets fit the crop into the screen.
     */
    fun fitSettingsCrop(animated: Boolean) {
        val settings = transformSettings
        // The CropRect comes from a pool and is recycled once the fit is applied.
        val cropRect = settings.getCropRect(CropRect.obtain())

        applyCropRect(cropRect, layerScale, animated)
        cropRect.recycle()
    }

    /**
     * When showing screen size changed this function should be called.<br></br>
     * For example a KeyboardPadding or other Views appear.
     *
     * @param left   The left size of the Canvas
     * @param top    The top size of the Canvas
     * @param width  The width of the Canvas
     * @param height The height of the Canvas
     */
    fun setStageSize(left: Int, top: Int, width: Int, height: Int): EditorShowState {
        // Width and height are turned into right/bottom edges, for example left 10 and width 100
        // give right 110.
        stageRect.set(left, top, width + left, height + top)

        markChanged("EditorShowState.CHANGE_SIZE")
        return this
    }

    /**
     * Values ≤ 0 turn the bottom cut off.
     */
    fun setStageBottomCut(stageBottomCut: Int) {
        this.stageBottomCut = stageBottomCut
        markChanged("EditorShowState.STAGE_OVERLAP")
    }

    /**
     * returns the size of the Stage.
     *
     * @return Rect of the Stage
     */
    fun getStageRect(): Rect {
        return stageRect
    }

    /**
     * Invalidates the current UI Layer
     */
    fun invalidateUi() {
        markChanged("EditorShowState.UI_OVERLAY_INVALID")
    }

    fun invalidatePreview() {
        markChanged("EditorShowState.PREVIEW_DIRTY")
    }

    /**
     * Sets the Layer view. It might be also null
     *
     * @param value the LayerCanvasView
     */
    fun setPreviewView(value: LayerCanvasView?) {
        // The reference is weak, so this state does not keep the view alive. getPreviewView
        // returns null once the view is collected.
        previewView = WeakReference(value)
    }

    /**
     * Returns the layer view, or null if none is set or it was collected.
     *
     * @return the LayerCanvasView or null
     */
    fun getPreviewView(): LayerCanvasView? {
        return previewView.get()
    }

    fun markFlagged() {
        isFlagged = true
    }

    fun markReady() {
        isReady = true
        markChanged("EditorShowState.IS_READY")
    }

    fun notifyLayerEventCanceled() {
        markChanged("EditorShowState.CANCELED_LAYER_EVENT")
    }

    fun notifyLayerDoubleTapped() {
        markChanged("EditorShowState.LAYER_DOUBLE_TAPPED")
    }

    fun notifyLayerTouchEnd() {
        markChanged("EditorShowState.LAYER_TOUCH_END")
    }

    fun notifyLayerTouchStart() {
        markChanged("EditorShowState.LAYER_TOUCH_START")
    }

    /**
     * Call when the application enters Pause.
     */
    fun onPause() {
        markChanged("EditorShowState.PAUSE")
        isResumed = false
    }

    fun setPaused(paused: Boolean) {
        isPaused = paused
    }

    /**
     * Call when the application enters Resume.
     */
    fun onResume() {
        markChanged("EditorShowState.RESUME")
        isResumed = true
        isPaused = false
    }

    fun onShutdown() {
        markChanged("EditorShowState.SHUTDOWN")
    }

    /**
     * Use this to set if the Image is transparent or writen in a Transparent Png.
     *
     * @param isTransparent true if the Image has Transparent Pixels or is a Transparent Png.
     */
    fun setTransparent(isTransparent: Boolean) {
        // Observers are notified only on a real change.
        if (transparent != isTransparent) {
            transparent = isTransparent
            markChanged("EditorShowState.TRANSPARENCY_STATE")
        }
    }

    /**
     * Returns a copy of the current canvas scale, translation and rotation.
     *
     * @return a copy of the transformation
     */
    val transformation: Matrix2
        get(){
            if (canvasTransformation == null) {
                canvasTransformation = Matrix2.permanent()
                applySettingsCrop(transformSettings)
            }
            // A pooled copy is returned; the caller owns it and should recycle it.
            return Matrix2.obtain(canvasTransformation)
        }

    /**
     * Returns a creation of the crop rect transformed by the current canvas scale, translation and rotation.
     *
     * @return the transformed crop rect
     */
    val transformedCropRectNew: CropRect
        get() {
            val cropTransformation = concatenatedTransformation
            // The concatenated matrix is recycled even if the transform throws. The returned
            // CropRect is newly obtained and belongs to the caller.
            try {
                val settings = obtainSettings(TransformSettings::class.java)
                return settings.getTransformedCropRect(CropRect.obtain(), cropTransformation)
            } finally {
                cropTransformation.recycle()
            }
        }

    /**
     * Every read obtains a new pooled CropRect that the caller must recycle.
     */
    val stageRectFNew: CropRect
        get() = getStageRectF(CropRect.obtain())

    fun applySettingsCrop(transformSettings: TransformSettings?) {
        // transformSettings must not be null, because of the !!.
        val cropRect = transformSettings!!.obtainCropRect()

        applyCropRect(cropRect, layerScale, false)
        cropRect.recycle()
    }

    /**
     * The down scale of the selected layer, or 1 if no layer is selected.
     */
    val layerScale: Float
        get() = obtainSettings(LayerListSettings::class.java).selectedLayer?.downScale ?: 1f

    /**
     * This contains the actual scale of the canvas
     *
     * @return the actual scale
     */
    fun getScale(): Float {
        return scale
    }


    fun getStageWidth(): Int {
        return stageRect.width()
    }

    fun getStageHeight(): Int {
        return stageRect.height()
    }

    /**
     * Animate the scale and Transformation Matrix to the new value.
     *
     * @param delay          delay to start the animation
     * @param time           duration in ms
     * @param scale          the new Scale
     * @param sourcePos      the center of the Animation
     * @param destinationPos the destination of the center
     */
    fun animateTransformation(delay: Int, time: Int, scale: Float, sourcePos: FloatArray, destinationPos: FloatArray) {
        // Cancelling first raises onAnimationCancel, so the old run never snaps to its outdated
        // target in onAnimationEnd.
        val animatorToCancel = animator
        animatorToCancel?.cancel()

        val startTransformation = Matrix2.obtain(canvasTransformation)
        val endTransformation = Matrix2.obtain()

        endTransformation.setTransformation(scale, 0f, false, sourcePos, destinationPos)

        // One animator is created and then reused; later calls only replace its start and end
        // values.
        var animator = animator
        if (animator == null) {
            animator = ValueAnimator.ofObject(
                    Matrix2.EVALUATOR, startTransformation, endTransformation)
            // Every frame swaps canvasTransformation for the evaluated matrix and marks
            // TRANSFORMATION.
            animator.addUpdateListener({ animation -> setCanvasTransformation(animation.animatedValue as Matrix2) })
            animator.addListener(showAnimatorListener)
            this.animator = animator
        } else {
            animator.setObjectValues(startTransformation, endTransformation)
        }

        // The flag is reset after the cancel above so the new run may apply its target when it
        // ends.
        showAnimatorListener.setCancelled(false)
        showAnimatorListener.setScale(scale)
        // The target is copied because the caller's arrays are shared scratch buffers that the
        // next applyCropRect overwrites.
        sourcePos.copyInto(showAnimatorListener.sourcePoint)
        destinationPos.copyInto(showAnimatorListener.destinationPoint)

        animator?.apply {
            startDelay = delay.toLong()
            this.duration = time.toLong()
            this.start()
        }
    }

    /**
     * sets the transformation to the values in the array source.
     *
     * @param scale            the new Scale
     * @param sourcePoint      the center of the Animation
     * @param destinationPoint the destination of the center
     */
    fun applyTransformation(scale: Float, sourcePoint: FloatArray?, destinationPoint: FloatArray?) {
        val animatorToCancel = animator
        animatorToCancel?.cancel()

        this.scale = scale
        // With no matrix yet only the scale is stored; the matrix is built later from the settings
        // crop on first access.
        canvasTransformation?.setTransformation(scale, 0f, false, sourcePoint, destinationPoint)
        markChanged("EditorShowState.TRANSFORMATION")
    }

    /**
     * @param transformation the new Transformation to set.
     */
    private fun setCanvasTransformation(transformation: Matrix2) {
        canvasTransformation = transformation
        markChanged("EditorShowState.TRANSFORMATION")
    }


    /**
     * Will return the list of all ROX classes inside the application.
     *
     * @return an Array with RoxOperations Classes as value
     */
    fun getRoxOperationClasses(): Array<Class<out RoxOperation>> {
        return ClassLoaderUtils.recursiveClassArrayLoad(ClassLoaders.classLoader, RoxOperation::class.java)
    }

    /**
     * The AnimationListener of the animator.
     */
    private inner class ShowAnimatorListener : Animator.AnimatorListener {
        private var cancelled = false
        private var scale = 0f
        val sourcePoint = floatArrayOf(0f, 0f)
        val destinationPoint = floatArrayOf(0f, 0f)
        fun setCancelled(cancelled: Boolean) {
            this.cancelled = cancelled
        }

        fun setScale(value: Float) {
            scale = value
        }

        override fun onAnimationStart(animation: Animator) {
            cancelled = false
        }

        override fun onAnimationEnd(animation: Animator) {
            // On a normal finish the exact target is applied again, which also stores scale and
            // stops relying on the last evaluated frame.
            if (!cancelled) {
                applyTransformation(scale, sourcePoint, destinationPoint)
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    companion object {
        @JvmField
        var DEFAULT_CANVAS_MODE = 15

    }

    fun hasCanvasMode(canvasMode: Int): Boolean {
        // True only when every bit of the argument is set. hasCanvasMode(0) is always true.
        return (this.canvasMode and canvasMode) == canvasMode
    }


    private val showAnimatorListener: ShowAnimatorListener = ShowAnimatorListener()
    private val sourcePoint = FloatArray(2)
    private val destinationPoint = FloatArray(2)

    /**
     * Re-applies the crop of the transform settings on the main thread.
     */
    fun refreshCropRect() {
        // The work is posted to the main thread, where the crop fit and its animation run.
        ThreadUtils.runOnMainThread(object : ThreadUtils.MainThreadRunnable() {
            override fun run() {
                val rect = getCropRectFromSettings(CropRect.obtain())
                applyCropRect(rect, false)
                rect.recycle()
            }
        })
    }

    fun applyCropRect(cropRect: CropRect, animated: Boolean) {
        applyCropRect(cropRect, layerScale, animated)
    }

    fun onLoadStateChanged(loadState: LoadState) {
        // Nothing is updated until the source size is known and the stage has a positive size;
        // both are needed for a meaningful fit.
        if (!loadState.getSourceSize().isEmpty && stageRect.width() > 0 && stageRect.height() > 0) {

            isPngImage = loadState.imageSource?.imageFormat == ImageFileFormat.PNG

            imageRect = Rect(
                    0,
                    0,
                    loadState.getSourceSize().width,
                    loadState.getSourceSize().height
            )

            // Also update the permanent crop rect.
            permanentCropRect.set(getImageRect())
            markChanged("EditorShowState.IMAGE_RECT")

            // The crop is refitted because the image rect and the permanent crop rect changed.
            refreshCropRect()
        }
    }

}
