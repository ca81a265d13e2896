package request

import geometry.CropRect
import geometry.Matrix2
import common.ObjectPool
import common.ObjectPool2
import ly.img.android.pesdk.utils.MathUtils

/**
 * This describes a [RenderRequest]
 *
 */
class Request private constructor() : MutableRequest, RenderRequest {
  /**
   * Get the owner of this Request. This will be null if it has no owner.
   */
  override var owner: ObjectPool? = null

  /**
   *  The region that should be rendered
   */
  override var region: CropRect = CropRect.permanent()
    private set

  /**
   * Get this [Request] as a [RenderRequest]
   */
  override val request: RenderRequest get() = this

  /**
   * Get the current transformation matrix that should be applied
   */
  override var transformation: Matrix2 = Matrix2.permanent()
    private set

  override var isPreviewMode: Boolean = true
    private set

  private var sampleScale = 1f

  /**
   * The scale of the request this one was copied from.
   */
  private var preStepSourceSample = 1f

  /**
   * Get the target buffer width to render into
   */
  override val width: Int
    get() = MathUtils.roundToInt(region.getWidth() / scale)

  /**
   * The finally target buffer height to render into
   */
  override val height: Int
    get() = MathUtils.roundToInt(region.getHeight() / scale)


  /**
   * Get the scale of it's internal texture to the new target buffer.
   */
  override val scale: Float
    get() = sampleScale * preStepSourceSample

  /**
   * The follow value describes, what we have to render of the source texture
   */
  override val inTextureRegion = CropRect.permanent()

  /**
   * Recomputes the region in texture coordinates by dividing by a factor taken from the rounded
   * target size. For example, a region 1000 wide at scale 2 gives width 500 and factor 2, so left
   * 100 becomes 50.
   */
  private fun updateInTextureRegion() {
    val internalSampling = region.getWidth() / width
    val internalDeltaInv = region.getHeight() / height
    inTextureRegion.apply {
      setTop(region.getTop() / internalDeltaInv)
      setLeft(region.getLeft() / internalSampling)
      setRight(region.getRight() / internalSampling)
      setBottom(region.getBottom() / internalDeltaInv)
    }
  }

  /**
   * New instances start with scale 1, a reset transformation and a reset region, and with preview
   * mode off even though the property is declared true.
   */
  init {
    reset()
  }

  /**
   * @param value: true if you want to have a [RenderRequest] for the preview screen
   * @return this
   */
  override fun setPreviewMode(value: Boolean): MutableRequest {
    isPreviewMode = value
    return this
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as Request

    if (region != other.region) return false
    if (isPreviewMode != other.isPreviewMode) return false
    if (transformation != other.transformation) return false
    if (sampleScale != other.sampleScale) return false
    // The scale is compared with a small tolerance because it is a float product carried over by
    // copyFrom.
    if (Math.abs(preStepSourceSample - other.preStepSourceSample) > 0.0001f) return false

    return true
  }

  /**
   * The given rectangle defines the area that the instances should be rendered
   */
  override fun applyRegion(rect: CropRect): MutableRequest {
    // Copies into the owned rectangle, so later changes to the caller's rect do not carry over.
    // inTextureRegion uses the scale set at this moment, and a later setScale does not recompute
    // it.
    region.set(rect)
    updateInTextureRegion()
    return this
  }

  override fun hashCode(): Int {
    var result = 31 + preStepSourceSample.hashCode()
    result = 31 * result + region.hashCode()
    result = 31 * result + transformation.hashCode()
    result = 31 * result + isPreviewMode.hashCode()
    result = 31 * result + sampleScale.hashCode()
    return result
  }

  override fun reset() {
    isPreviewMode = false
    preStepSourceSample = 1f
    // The scale must be back at 1 before inTextureRegion is recomputed below.
    setSourceScale(1f)
    transformation.reset()
    region.reset()
    updateInTextureRegion()
  }

  override fun setScale(scale: Float): MutableRequest {
    setSourceScale(scale)
    return this
  }

  override fun setRegion(region: CropRect) {
    this.region = region
  }

  override fun recycle() {
    POOL.recycle(this)
  }

  override fun setSourceScale(value: Float) {
    sampleScale = value
  }

  override fun setTransformation(matrix: Matrix2): MutableRequest {
    transformation.set(matrix)
    return this
  }

  /**
   * Copy all data from [request] to self.
   */
  fun copyFrom(request: RenderRequest) {
    region.set(request.region)
    isPreviewMode = request.isPreviewMode
    transformation.set(request.transformation)
    // Takes the combined scale of the source, so scales compound across copies. Copying a request
    // with scale 2 and then calling setScale(1.5) gives scale 3.
    preStepSourceSample = request.scale
    updateInTextureRegion()
  }

  override fun toString(): String {
    return "Request(preStepSourceSample=$preStepSourceSample, region=$region, isPreviewMode=$isPreviewMode, inTextureRegion=$inTextureRegion, transformation=$transformation, )"
  }

  /**
   * Pool of [Request] objects
   */
  companion object POOL : ObjectPool2<Request>(1000, {
    Request()
  }) {

    /**
     * Obtain a new [Request] object preset with data from [dependOn]
     */
    fun obtain(dependOn: RenderRequest) = this.obtain().apply {
      copyFrom(dependOn)
    }
  }
}
