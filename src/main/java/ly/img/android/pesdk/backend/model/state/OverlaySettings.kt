/*
 * Holds the overlay layer's settings: which overlay asset is shown, how it blends and how
 * strongly. Each value lives in a property delegate that can be saved and dispatches its own event
 * key when changed, so a change of overlay asset is reported as OverlaySettings.BACKDROP. Writes
 * to the public intensity go through a setter that clamps to 0..1 before storing, and createLayer
 * hands this object to an OverlayGlLayer for drawing.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.OverlayGlLayer
import ly.img.android.pesdk.backend.model.config.OverlayConfig as OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

open class OverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

  private val overlayAssetDelegate: ImglySettings.SettingProperty<OverlayAsset> =
      DefaultPropertyDelegate(
          OverlayAsset.NONE,
          OverlayAsset::class.java,
          RevertStrategy.PRIMITIVE,
          canBeSaved = true,
          propertyDispatchKeys = arrayOf("OverlaySettings.BACKDROP")
      )

  var overlayAsset: OverlayAsset by overlayAssetDelegate

  private val blendModeDelegate: ImglySettings.SettingProperty<BlendMode> =
      DefaultPropertyDelegate(
          BlendMode.NORMAL,
          BlendMode::class.java,
          RevertStrategy.PRIMITIVE,
          canBeSaved = true,
          propertyDispatchKeys = arrayOf("OverlaySettings.BLEND_MODE")
      )

  var blendMode: BlendMode by blendModeDelegate

  /**
   * Uses the boxed java.lang.Float class rather than the primitive float type, and starts at 0.5
   * until something writes the value.
   */
  private val intensityDelegate: ImglySettings.SettingProperty<Float> =
      DefaultPropertyDelegate(
          0.5f,
          Float::class.javaObjectType,
          RevertStrategy.PRIMITIVE,
          canBeSaved = true,
          propertyDispatchKeys = arrayOf("OverlaySettings.INTENSITY")
      )

  private var overlayIntensity: Float by intensityDelegate

  /**
   * Sets the overlay settings to default
   */
  override fun reset() {
    super.reset()
    // The three values are reset only when the overlay feature is available; intensity goes to 0
    // here, while a freshly built object starts at 0.5.
    if (isSupported()) {
      intensity = 0f
      blendMode = BlendMode.NORMAL
      overlayAsset = OverlayAsset.NONE
    }
  }

  /**
   * Sets the Overlay Intensity, from 0.0 to 1.0 float range.
   */
  var intensity: Float
     get()  {
       return overlayIntensity
     }
     set(value) {
      // Clamps before the delegate stores and dispatches the value, e.g. 1.7 becomes 1.0 and -0.2
      // becomes 0.0.
      overlayIntensity = MathUtils.clamp(value, 0f, 1f)
    }

  final override fun isSupported(): Boolean {
    return isFeatureSupported(Feature.OVERLAY)
  }

  public override fun clone(): Any {
    return super.clone()
  }

  override fun getTitle(): String? = null

  override fun getDefaultValue(): Float = 1f

  override fun isEditable(): Boolean = true

  override val canvasMode: Int?
    get() = EditorShowState.DEFAULT_CANVAS_MODE

  override fun createLayer(): OverlayGlLayer = OverlayGlLayer(stateHandler, this)

  companion object {
    /**
     * Parcelable creator
     */
    @JvmField
    val CREATOR: Parcelable.Creator<OverlaySettings> = object : Parcelable.Creator<OverlaySettings> {
      override fun createFromParcel(source: Parcel): OverlaySettings {
        // Rebuilds the settings through the parcel constructor, which passes the parcel on to
        // AbsLayerSettings.
        return OverlaySettings(source)
      }

      override fun newArray(size: Int): Array<OverlaySettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
