/*
 * An ImageView that sends bitmaps, drawables, resource ids and ImageSource objects through one
 * applyContent path. The first three, and static resource-backed sources, show at once. Other
 * sources become pendingContent and are loaded by a background SourceLoader. The loader claims the
 * request on the main thread, sizes it, and builds a GIF drawable, a state-list drawable or a
 * bitmap. It returns the result through applyContentFromWorker, which applies it only if its
 * contentId still matches the pending request and otherwise restarts the loader. While attached,
 * the view listens to ProviderState from the StateHandler found in its context.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import ly.img.android.EditorType
import ly.img.android.SdkEnvironment
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.ThreadUtils

open class ImageSourceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), ProviderState.Listener {

    /**
     * Request waiting for a background load; written on the main thread and read by the loader
     * inside syncWithMainThread. Null when what is shown needs no load.
     */
    @Volatile
    private var pendingContent: Content? = null

    /**
     * Last Content given to applyContent; an ImageSource equal to its source is not loaded again.
     */
    @Volatile
    private var currentContent: Content? = null
    /**
     * Feeds contentId, so each new Content gets a higher id than the one before.
     */
    private var contentCounter = 0

    private val sourceLoader: ThreadUtils.Task

    /**
     * When this is PESDK, GIF sources are decoded as still bitmaps rather than animated drawables.
     */
    private var sourceMode = EditorType.fromContext(context)

    init {
        sourceLoader = SourceLoader("ImageSourceView-SourceLoader-${InstanceIds.next()}${System.identityHashCode(null)}", this)
    }

    /**
     * Null when the context has no StateHandler; the ProviderState listener is then never
     * registered.
     */
    val stateHandler = try {
        StateHandler.findInViewContext(context)
    } catch (e: StateHandler.NotFoundException) {
        null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler?.getStateModel(ProviderState::class)?.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler?.getStateModel(ProviderState::class)?.removeListener(this)
    }

    /**
     * A load attempted at zero size is handed back unclaimed, so the first change to a real size
     * starts the loader again to pick it up.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0 && pendingContent != null) {
            sourceLoader.runInBackground()
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        applyContent(Content(bitmap = bm))
    }

    override fun setImageDrawable(drawable: Drawable?) {
        applyContent(Content(drawable = drawable))
    }

    override fun setImageResource(resId: Int) {
        applyContent(Content(resourceId = resId))
    }

    fun setImageSource(source: ImageSource?) {
        // The source receives this view's context before it is stored or loaded.
        source?.setContext(context)
        applyContent(Content(imageSource = source))
    }

    /**
     * Precedence is bitmap, then resource id, then drawable, then imageSource. A Content with none
     * of these changes nothing shown but still becomes currentContent.
     */
    private fun applyContent(content: Content) {
        if (content.bitmap != null) {
            pendingContent = null
            super.setImageBitmap(content.bitmap)
        } else if (content.resourceId != 0) {
            pendingContent = null
            super.setImageResource(content.resourceId)
        } else if (content.drawable != null) {
            pendingContent = null
            super.setImageDrawable(content.drawable)
        } else if (content.imageSource != null) {
            val source = content.imageSource
            // Comparison uses equals, so setting an equal source again does nothing.
            if (source != currentContent?.imageSource) {
                if (content.isAnimated) {
                    pendingContent = content
                    // Unless lazyUpdate is set, the old image is cleared while loading; with it,
                    // the old image stays until the result arrives.
                    if (!lazyUpdate) {
                        super.setImageDrawable(null)
                    }
                    sourceLoader.runInBackground()
                } else {
                    pendingContent = null
                    // Static resource-backed sources are shown straight from their resource id on
                    // the main thread, with no background work.
                    super.setImageResource(source.resourceId)
                }
            }
        }
        currentContent = content
    }

    /**
     * Runs on the main thread. A mismatched id means a newer request replaced the pending one
     * during the load, so the stale result is dropped and the loader runs for the newer request.
     */
    private fun applyContentFromWorker(result: Content) {
        ThreadUtils.syncWithMainThread {
            if (pendingContent?.contentId == result.contentId) {
                applyContent(result)
            } else if (pendingContent != null) {
                sourceLoader.runInBackground()
            }
        }
    }

    // Loads the pending image source off the main thread.
    private class SourceLoader(name: String, private val view: ImageSourceView) : ThreadUtils.Task(name) {
        override fun run() {
            var loadContent: Content? = ThreadUtils.syncWithMainThread {
                // Claiming and marking on the main thread stops two loader runs from loading the
                // same request.
                view.pendingContent?.takeIf { !it.isHandled }?.also { it.isHandled = true }
            }

            val source = loadContent?.imageSource ?: return
            val size = loadContent.getContentSize()

            // An empty size means the view is not measured yet; the request is unmarked and
            // returned unchanged, so the onSizeChanged restart can claim it again.
            val content = if (size.isEmpty) {
                loadContent.isHandled = false
                loadContent
            } else {
                // GIFs become animated drawables only when the global flag is on and the editor
                // type is not PESDK.
                val isAnimatedGIF = animatedGifEnabled && view.sourceMode != EditorType.PESDK
                        && source.imageFormat === ImageFileFormat.GIF
                val stateful = source.isStateful()
                when {
                    isAnimatedGIF -> view.Content(
                        contentId = loadContent.contentId,
                        imageSource = source,
                        drawable = source.drawable
                    )
                    stateful -> view.Content(
                        contentId = loadContent.contentId,
                        imageSource = source,
                        drawable = source.createStateListDrawable(size)
                    )
                    else -> view.Content(
                        contentId = loadContent.contentId,
                        imageSource = source,
                        bitmap = source.getBitmap(size.width, size.height, true, view.drawableState)
                    )
                }
            }
            view.applyContentFromWorker(content)
        }
    }

    /**
     * Snapshot of one display request; its contentId is taken from the counter when it is built.
     */
    private inner class Content(
        val contentId: Int = contentCounter++,
        val resourceId: Int = 0,
        val bitmap: Bitmap? = null,
        val drawable: Drawable? = null,
        val imageSource: ImageSource? = null
    ) {
        var isHandled = false

        /**
         * Fixed at construction: any scale type other than CENTER makes the content size equal to
         * the view size.
         */
        private val scaled = scaleType != ImageView.ScaleType.CENTER
        private var viewSize = ImageSize(0, 0)
        private var contentSize = ImageSize(0, 0)

        /**
         * True for a source without a resource id, or for a resource-backed source that is not
         * static; these are loaded in the background.
         */
        val isAnimated = imageSource != null && (!imageSource.hasResourceId() || !imageSource.isStaticImage())

        /**
         * Cached once non-empty. If the size is not yet positive, it is read again on the main
         * thread and may stay empty for a later retry.
         */
        private fun resolveViewSize(): ImageSize {
            if (viewSize.isEmpty) {
                val view = this@ImageSourceView
                val w = view.width
                val h = view.height
                if (w > 0 && h > 0) {
                    viewSize = ImageSize(w, h)
                } else {
                    ThreadUtils.syncWithMainThread {
                        viewSize = ImageSize(view.width, view.height)
                    }
                }
            }
            return viewSize
        }

        /**
         * Cached once non-empty. Example: under CENTER a 200x100 bitmap gives 200x100, while
         * FIT_CENTER in a 300x300 view gives 300x300. A drawable without intrinsic size falls back
         * to the view's dimension, and empty content gives 1x1.
         */
        fun getContentSize(): ImageSize {
            if (contentSize.isEmpty) {
                contentSize = when {
                    scaled -> resolveViewSize()
                    bitmap != null -> ImageSize(realWidth = bitmap.width, realHeight = bitmap.height)
                    drawable != null -> ImageSize(
                        drawable.intrinsicWidth.let { if (it > 0) it else resolveViewSize().width },
                        drawable.intrinsicHeight.let { if (it > 0) it else resolveViewSize().height },
                    )
                    resourceId != 0 -> BitmapConstants.getImageSize(SdkEnvironment.current().context.resources, resourceId).let {
                        ImageSize(it[0], it[1])
                    }
                    imageSource != null -> imageSource.size
                    else -> ImageSize(1, 1)
                }
            }
            return contentSize
        }
    }

    var lazyUpdate = false

    companion object {
        /**
         * A global switch shared by every instance that turns animated GIF drawables on or off.
         */
        @JvmField
        var animatedGifEnabled = true
    }
}
