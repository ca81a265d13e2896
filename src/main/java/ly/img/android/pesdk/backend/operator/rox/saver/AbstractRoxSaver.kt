/*
 * Drives a time-sliced export on a GL thread. Each call to doAChunkOfWork starts the export on
 * first use, then calls processChunk for about 100 ms, and calls finishingExport once a chunk
 * reports DONE. Subclasses declare GL resources with `by SetupInit`, and these are built before
 * startExport runs. Subclasses fetch the rendered source through requestTile and can hand back a
 * preview through updatePreviewTexture.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.os.SystemClock
import geometry.CropRect
import geometry.Matrix2
import common.ObjectPool3
import kotlin.reflect.KProperty
import ly.img.android.opengl.egl.GlThread
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import request.MutableRequest

/**
 * This abstraction describes a render job for some paintable (frameBuffer)
 *
 * @param saveOperation The source RoxOperation to get the sources from
 */
abstract class AbstractRoxSaver(
  private var saveOperation: RoxSaveOperation
) : StateHandlerOwner {

  @Volatile
  var isFinished: Boolean = false
    private set

  var isStarted: Boolean = false
    private set

  private var glContextInitialized: Boolean = false

  private var iterationStep: Int = 0

  private var previewTexture: GlTexture? = null

  /**
   * Execute this to do few some work.
   * @return null or preview image
   */
  @Suppress("UNCHECKED_CAST")
  fun doAChunkOfWork(): GlTexture? {

    if (!isStarted) {
      // This is read only on the first call, from the thread that runs it; any thread that is not
      // a GlThread gives false.
      lowPriority = (Thread.currentThread() as? GlThread)?.isLowPriority ?: false
      iterationStep = 0
      isStarted = true
      glContextInitialized = true
      // On the first start every setup block is initialized, enabled or not
      setupBlocks.forEach { it.initialize() }
      onGlContextCreated()
      startExport()
    } else if (!glContextInitialized) {
      initSetupBlocks()
      onGlContextCreated()
    }

    startChunkBench()
    // The budget is wall time: a step may overrun it, and the do-while always runs at least one
    // step.
    val timeLimit = 100L + SystemClock.uptimeMillis()

    do {
      // INIT_PHASE repeats the same step until the source is ready, PROCESSING moves to the next
      // step, and DONE ends the loop.
      when (processChunk(iterationStep)) {
        ChunkResult.INIT_PHASE -> {
          isFinished = false
        }
        ChunkResult.PROCESSING -> {
          iterationStep++
        }
        ChunkResult.DONE -> {
          isFinished = true
        }
      }
    } while (!isFinished && timeLimit >= SystemClock.uptimeMillis())

    interruptChunkBench()

    if (isFinished) {
      finishingExport()
    }

    // Clearing the field means each preview texture is returned only once, and later calls return
    // null until a new one is set.
    val texture = previewTexture
    previewTexture = null
    return texture
  }

  protected abstract fun processChunk(step: Int): ChunkResult

  open fun onGlContextCreated() {}

  abstract fun startExport()

  abstract fun finishingExport()

  abstract fun startChunkBench()

  abstract fun interruptChunkBench()


  fun updatePreviewTexture(glTexture: GlTexture) {
    this.previewTexture = glTexture
  }

  var lowPriority = false


  /**
   * Builds a non-preview request for the given area, scale and optional transformation. A null
   * result means the source is not ready yet, and PngRoxSaver maps that to INIT_PHASE.
   */
  fun requestTile(
    area: CropRect,
    scale: Float = 1f,
    transformation: Matrix2? = null
  ): GlTexture? {
    val rect = ObjectPool3.obtain()
    val request = MutableRequest.obtain(rect)

    request.applyRegion(area)
    request.setPreviewMode(false)
    request.setScale(scale)
    transformation?.let { request.setTransformation(it) }

    val texture = saveOperation.requestSourceAsTextureIfDone(request)
    rect.recycle()
    return texture
  }

  protected enum class ChunkResult { INIT_PHASE, PROCESSING, DONE }

  /**
   * Defaults to the save operation's state handler, so lazy settings lookups in subclasses resolve
   * against it.
   */
  override var stateHandler: StateHandler = saveOperation.stateHandler

  override fun bindStateHandler(stateHandler: StateHandler) {
    super.bindStateHandler(stateHandler)
  }

  /*
   * Setup functions are scheduled to be executed automatically within the First render thread job is executed
   */

  private val setupBlocks = mutableListOf<SetupInit<*>>()

  object Uninitialized

  /**
   * Works as a property delegate whose value is built by initializer on the GL thread, not when
   * the property is constructed.
   */
  protected inner class SetupInit<T : Any>(
    val enabled: Boolean,
    private val initializer: () -> T
  ) {

    /**
     * Subclass property initializers run after this class's fields, so setupBlocks already exists
     * when a subclass creates a SetupInit.
     */
    init {
      setupBlocks.add(this)
    }

    private var value: T? = Uninitialized as? T?

    @Suppress("CAST_NEVER_SUCCEEDS")
    val currentValue: T
      get() = value as T

    operator fun getValue(thisRef: Any?, property: KProperty<*>) = currentValue

    /**
     * Each call runs initializer again and replaces the value.
     */
    fun initialize() {
      value = initializer()
    }

    override fun toString() = currentValue.toString()
  }


  /**
   * Re-creates only the blocks marked enabled.
   */
  private fun initSetupBlocks() {
    glContextInitialized = true
    setupBlocks.forEach {
      if (it.enabled) it.initialize()
    }
  }

  companion object {
    private const val TARGET_PREVIEW_FPS = 10
  }
}
