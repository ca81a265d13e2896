package request

import android.graphics.Bitmap
import common.ObjectPool
import common.ObjectPool2
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture

/**
 * A result contain informations about the rendered result.
 * You may also set the result by your self
 */
class RequestResult private constructor() : ObjectPool, MutableResult, ReadOnlyResult {

  /**
   * Set the result by a [GlTexture]
   */
  override fun setGlTexture(result: GlTexture): MutableResult {
    _texture = result
    _bitmap = null
    resultState = ReadOnlyResult.ResultState.GlTexture
    return this
  }

  override var owner: ObjectPool? = null

  /**
   * true if the result is done an valid
   */
  override var isComplete = true
    private set

  /**
   * true if this is a cached value
   */
  override var isCached = true
    private set

  private var resultState = ReadOnlyResult.ResultState.None

  override fun getState(): ReadOnlyResult.ResultState = resultState

  override fun getResult(): ReadOnlyResult = this

  private var _texture: GlTexture? = null

  /**
   * Get value as [GlTexture]
   */
  override fun getTexture(): GlTexture =
      _texture ?: GlImageTexture().apply {
        // With no texture set, the bitmap is wrapped in an image texture that is kept for later
        // calls. With neither set, this throws.
        val image = _bitmap ?: throw RuntimeException("No result available")
        this.setBitmap(image)
        _texture = this
      }

  private var _bitmap: Bitmap? = null

  /**
   * Get value as [Bitmap]
   */
  override fun getBitmap(): Bitmap {
    return _bitmap ?: run {
      var glTexture = _texture ?: throw RuntimeException("No result available")

      // asBitmap is read from a frame buffer texture, so any other texture is first drawn into one
      // of the same size. The resulting bitmap is cached.
      if (glTexture !is GlFrameBufferTexture) {
        glTexture = GlFrameBufferTexture(glTexture.width, glTexture.height).apply {
          this.drawTexture(glTexture)
        }
      }

      return@run glTexture.toBitmap().also {
        _bitmap = it
      }
    }
  }

  override fun hashCode(): Int {
    // Only the bitmap is hashed. Results that are equal share the same bitmap, so the hash stays
    // consistent with equals.
    var result = _bitmap?.hashCode() ?: 0
    result = 31 * result
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as RequestResult

    if (_texture != other._texture) return false
    if (_bitmap != other._bitmap) return false
    if (getState() != other.getState()) return false

    return true
  }

  override fun reset() {
    resultState = ReadOnlyResult.ResultState.None
    // The bitmap belongs to this result only, since copyFrom copies it, so it is recycled here.
    _bitmap?.recycle()
    _bitmap = null
    _texture = null
    isComplete = true
  }

  fun isEmpty() = getState() == ReadOnlyResult.ResultState.None


  /**
   * Copy an other result to self
   */
  fun copyFrom(result: RequestResult) {
    setComplete(result.isComplete)
    setCached(result.isCached)
    resultState = result.getState()
    // The texture instance is shared with the source, while the bitmap is copied.
    _texture = result._texture
    _bitmap = result._bitmap?.let { it.copy(it.config, it.isMutable) }
  }

  /**
   * Set is result is a cached value
   */
  fun setCached(cached: Boolean) {
    isCached = cached
  }

  /**
   * Set is result is complete and valid
   */
  override fun setComplete(value: Boolean) {
    isComplete = value
  }

  protected fun finalize() {
    // Notifies the pool when this instance is garbage collected.
    POOL.onFinalize(this)
  }

  override fun recycle() {
    POOL.recycle(this)
  }

  companion object POOL : ObjectPool2<RequestResult>(30, {
    RequestResult()
  })
}
