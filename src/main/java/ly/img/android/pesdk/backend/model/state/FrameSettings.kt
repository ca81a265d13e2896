package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.FrameGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.config.FrameConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.utils.MathUtils

/**
 * The frame layer: which frame is drawn around the crop, how wide and how opaque.
 */
open class FrameSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    private var frameConfigValue: FrameConfig by defaultProperty(FrameConfig.NONE, RevertStrategy.PRIMITIVE, "FrameSettings.FRAME_CONFIG", feature = Feature.FRAME)

    /**
     * Width of a frame built from images, as a part of the crop's shorter side. Setting a frame
     * puts it to the frame's own width ([FrameConfig.ratio]).
     */
    var frameSize: Float by defaultProperty(0.1f, RevertStrategy.PRIMITIVE, "FrameSettings.FRAME_SIZE", feature = Feature.FRAME)

    private var alphaValue: Float by defaultProperty(1f, RevertStrategy.PRIMITIVE, "FrameSettings.FRAME_OPACITY", feature = Feature.FRAME)

    /**
     * The frame drawn, [FrameConfig.NONE] for none.
     */
    fun getFrameAsset(): FrameConfig = frameConfigValue

    fun setFrameAsset(frame: FrameConfig) {
        frameConfigValue = frame
        frameSize = frame.ratio
    }

    /**
     * Opacity of the frame, 0 to 1.
     */
    fun getAlpha(): Float = alphaValue

    /**
     * Values outside 0 to 1 are pinned to that range.
     */
    fun setAlpha(alpha: Float) {
        alphaValue = MathUtils.clamp(alpha, 0f, 1f)
    }

    /**
     * A frame drawn for one crop aspect only is taken off when the crop takes an aspect it does not
     * fit; the config's none frame takes its place.
     */
    fun onAspectChanged(transformSettings: TransformSettings, assetConfig: AssetConfig) {
        val frame = frameConfigValue
        if (!frame.isTransformed && !frame.isScaleEqual(transformSettings.cropAspect)) {
            setFrameAsset(assetConfig.getAssetById(FrameConfig::class.java, FrameConfig.NONE.id) ?: FrameConfig.NONE)
        }
    }

    override fun createLayer(): LayerI = FrameGlLayer(stateHandler, this)

    override fun getLayerToolId(): String = "imgly_tool_frame"

    override fun isSupported(): Boolean = isFeatureSupported(Feature.FRAME)

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrameSettings> = object : Parcelable.Creator<FrameSettings> {
            override fun createFromParcel(source: Parcel) = FrameSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameSettings?>(size)
        }
    }
}
