package ly.img.android.acs.opengl.renderer

import android.graphics.Color
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.Matrix
import android.view.Surface
import android.view.WindowManager
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import filter.ColorFilterAsset
import filter.LutFilterAsset
import ly.img.android.AppContext
import ly.img.android.acs.CameraController
import ly.img.android.acs.CameraListener
import ly.img.android.opengl.egl.GlThread
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import programs.GlProgram

/**
 * Draws the camera's frames with the live filter of [FilterSettings] (at its intensity). The
 * camera writes into a [SurfaceTexture] made for the preview's surface request; each new frame
 * asks the [Listener] for a render, which draws it in the GL thread's window surface.
 */
class CameraRenderer(
  private val cameraController: CameraController,
  private val listener: Listener,
  stateHandler: StateHandler
) : CameraListener {

  interface Listener {
    fun requestRender(): Boolean
  }

  private val filterSettings = stateHandler.getStateModel(FilterSettings::class.java)

  private var preview: Preview? = null
  private var mirror = false

  @Volatile
  private var surfaceTexture: SurfaceTexture? = null
  private var attachedTexture: SurfaceTexture? = null

  /** The display rotation, as the controller last reported it. */
  @Volatile
  private var displayRotation = 0

  // GL objects, made on the GL thread at the first frame.
  private var cameraTexture: CameraTexture? = null
  private var program: CameraProgram? = null
  private var lutTexture: GlImageTexture? = null
  private var loadedLut: LutFilterAsset? = null
  private val transform = FloatArray(16)

  init {
    cameraController.addListener(this)
  }

  /**
   * Shows [preview]'s frames from now on, mirrored for a front camera.
   */
  @Synchronized
  fun setPreview(preview: Preview, mirrorPreview: Boolean) {
    if (this.preview !== preview) {
      this.preview?.setSurfaceProvider(cameraController.mainExecutor, null)
      this.preview = preview
      preview.setSurfaceProvider(cameraController.mainExecutor) { onSurfaceRequested(it) }
    }
    mirror = mirrorPreview
  }

  private fun onSurfaceRequested(request: SurfaceRequest) {
    val size = request.resolution
    val texture = SurfaceTexture(false)
    texture.setDefaultBufferSize(size.width, size.height)
    texture.setOnFrameAvailableListener { listener.requestRender() }
    surfaceTexture = texture
    request.provideSurface(Surface(texture), cameraController.mainExecutor) { result ->
      result.surface.release()
      if (surfaceTexture === texture) surfaceTexture = null
      synchronized(texture) { texture.release() }
    }
    @Suppress("DEPRECATION")
    val rotation = (AppContext.getContext().getSystemService(WindowManager::class.java))?.defaultDisplay?.rotation ?: Surface.ROTATION_0
    cameraController.orientationListener(rotation, size.width, size.height)
  }

  override fun onDisplayChanged(displaySurfaceRotation: Int, width: Int, height: Int) {
    displayRotation = displaySurfaceRotation
  }

  /**
   * Draws the newest camera frame on [glThread] (the thread rendering the preview), if there is one
   * and the camera delivers frames.
   */
  fun requestRender(glThread: GlThread?) {
    val thread = glThread ?: return
    thread.queueEvent { drawFrame(thread) }
  }

  private fun drawFrame(thread: GlThread) {
    val texture = surfaceTexture ?: return
    if (!thread.makeCurrent()) return
    val target = cameraTexture ?: CameraTexture().also { cameraTexture = it }
    synchronized(texture) {
      if (surfaceTexture !== texture) return
      if (attachedTexture !== texture) {
        attachedTexture?.let { runCatching { it.detachFromGLContext() } }
        texture.attachToGLContext(target.handle())
        attachedTexture = texture
      }
      texture.updateTexImage()
      texture.getTransformMatrix(transform)
    }
    // The sensor's frame turns against the display; the front camera shows as in a mirror.
    Matrix.translateM(transform, 0, 0.5f, 0.5f, 0f)
    Matrix.rotateM(transform, 0, displayRotation * 90f, 0f, 0f, 1f)
    if (mirror) Matrix.scaleM(transform, 0, -1f, 1f, 1f)
    Matrix.translateM(transform, 0, -0.5f, -0.5f, 0f)

    val drawProgram = program ?: CameraProgram().also { program = it }
    drawProgram.prepare()
    val asset = filterSettings.getFilterAsset()
    val intensity = filterSettings.filterIntensity
    when (asset) {
      is LutFilterAsset -> {
        val lut = lutTexture ?: GlImageTexture.LINEAR().also { lutTexture = it }
        if (loadedLut !== asset) {
          asset.lutSource.bitmap?.let { lut.setBitmap(it) }
          loadedLut = asset
        }
        drawProgram.setLut(target, transform, lut, asset.horizontalTileCount, asset.verticalTileCount, intensity)
      }
      is ColorFilterAsset -> drawProgram.setDuotone(target, transform, asset.darkColor, asset.lightColor, intensity)
      else -> drawProgram.setPlain(target, transform)
    }
    drawProgram.draw()
    thread.swapBuffers()
  }

  /**
   * Lets go of the GL objects, in the GL context; the next frame makes them again.
   */
  fun releaseGlContext() {
    attachedTexture?.let { runCatching { it.detachFromGLContext() } }
    attachedTexture = null
    cameraTexture?.releaseGlContext()
    cameraTexture = null
    program?.releaseGlContext()
    program = null
    lutTexture?.releaseGlContext()
    lutTexture = null
    loadedLut = null
  }

  /**
   * The preview is done: no more frames are taken from the camera.
   */
  @Synchronized
  fun release() {
    cameraController.removeListener(this)
    preview?.setSurfaceProvider(cameraController.mainExecutor, null)
    preview = null
    surfaceTexture = null
  }

  private class CameraTexture : GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
    fun handle() = obtainHandle()
  }

  /**
   * Draws the external camera texture through its transform, plain, with a colour lookup table or
   * as duotone, mixed with the original by the intensity.
   */
  private class CameraProgram : GlProgram(VERTEX_SHADER, FRAGMENT_SHADER) {
    private fun setFrame(image: GlTexture, transform: FloatArray, mode: Int, intensity: Float) {
      setUniformTexture("u_image", image)
      setUniformMatrix4("u_texTransform", transform)
      setUniformInt("u_mode", mode)
      setUniform("u_intensity", intensity)
    }

    fun setPlain(image: GlTexture, transform: FloatArray) = setFrame(image, transform, 0, 0f)

    fun setLut(image: GlTexture, transform: FloatArray, lut: GlTexture, horizontalTiles: Int, verticalTiles: Int, intensity: Float) {
      setFrame(image, transform, 1, intensity)
      setUniformTexture("u_lut", lut)
      setUniform("u_tiles", horizontalTiles.toFloat(), verticalTiles.toFloat())
      setUniform("u_tileTexels", lut.width.toFloat() / horizontalTiles.coerceAtLeast(1))
    }

    fun setDuotone(image: GlTexture, transform: FloatArray, darkColor: Int, lightColor: Int, intensity: Float) {
      setFrame(image, transform, 2, intensity)
      setUniform("u_dark", Color.red(darkColor) / 255f, Color.green(darkColor) / 255f, Color.blue(darkColor) / 255f)
      setUniform("u_light", Color.red(lightColor) / 255f, Color.green(lightColor) / 255f, Color.blue(lightColor) / 255f)
    }

    companion object {
      private const val VERTEX_SHADER = """
attribute vec4 a_position;
attribute vec2 a_texCoord;
uniform mat4 u_texTransform;
varying vec2 v_texCoord;
void main() {
    gl_Position = a_position;
    v_texCoord = (u_texTransform * vec4(a_texCoord, 0.0, 1.0)).xy;
}
"""
      private const val FRAGMENT_SHADER = """
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES u_image;
uniform sampler2D u_lut;
uniform int u_mode;
uniform vec2 u_tiles;
uniform float u_tileTexels;
uniform float u_intensity;
uniform vec3 u_dark;
uniform vec3 u_light;
varying vec2 v_texCoord;
vec3 lookup(float tile, vec2 rg) {
    vec2 origin = vec2(mod(tile, u_tiles.x), floor(tile / u_tiles.x)) / u_tiles;
    vec2 inner = (0.5 + rg * (u_tileTexels - 1.0)) / u_tileTexels;
    return texture2D(u_lut, origin + inner / u_tiles).rgb;
}
void main() {
    vec3 c = texture2D(u_image, v_texCoord).rgb;
    vec3 filtered = c;
    if (u_mode == 1) {
        float last = u_tiles.x * u_tiles.y - 1.0;
        float blue = c.b * last;
        float tile = floor(blue);
        filtered = mix(lookup(tile, c.rg), lookup(min(tile + 1.0, last), c.rg), blue - tile);
    } else if (u_mode == 2) {
        filtered = mix(u_dark, u_light, dot(c, vec3(0.2126, 0.7152, 0.0722)));
    }
    gl_FragColor = vec4(mix(c, filtered, u_intensity), 1.0);
}
"""
    }
  }
}
