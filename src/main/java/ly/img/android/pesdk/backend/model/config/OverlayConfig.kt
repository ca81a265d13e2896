package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.DefaultImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.BlendMode

/**
 * The Meta infos for Overlays
 */
open class OverlayConfig : ConfigAsset {

    val overlaySource: ImageSource

    /** The recommended default blendMode */
    var blendMode: BlendMode = BlendMode.NORMAL
        /**
         * Set only by the constructors.
         */
        private set

    /** The recommended default opacity */
    var opacity: Float = 0.5f
        private set

    /**
     * @param id    A unique identifier which represents this sticker element.
     * @param overlaySource     The source of the Overlay image
     * @param defaultBlendMode  The default blendmode for the overlay
     * @param opacity           The default opacity of the overlay
     */
    constructor(
        id: String?,
        overlaySource: ImageSource,
        defaultBlendMode: BlendMode,
        opacity: Float) : super(id!!) {
        // A null id throws NullPointerException in the super call.
        this.overlaySource = overlaySource
        blendMode = defaultBlendMode
        this.opacity = opacity
    }

    /**
     * @suppress
     */
    constructor(id: String?,
                overlayResId: Int, defaultBlendMode: BlendMode, opacity: Float) : super(id!!) {
        overlaySource = ImageSource.create(overlayResId)
        blendMode = defaultBlendMode
        this.opacity = opacity
    }

    /**
     * Only the exact class and overlaySource are compared, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as OverlayConfig
        if (overlaySource != other.overlaySource) return false
        return true
    }

    override fun hashCode() = overlaySource.hashCode()

    /**
     * @suppress
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(overlaySource, flags)
        // Opacity comes before the blend mode ordinal, matching the parcel constructor.
        dest.writeFloat(opacity)
        dest.writeInt(blendMode.ordinal)
    }

    /**
     * @suppress
     */
    override fun describeContents() = 0

    /**
     * @suppress
     */
    override val configType get() = OverlayConfig::class.java

    /**
     * @suppress
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        overlaySource = (parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader) as ImageSource)
        opacity = parcel.readFloat()
        // Restored by ordinal, so reordering BlendMode entries changes old parcels, and an
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        blendMode = BlendMode.values()[parcel.readInt()]
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OverlayConfig> {
            override fun createFromParcel(parcel: Parcel) =
                    OverlayConfig(parcel)

            override fun newArray(size: Int) = arrayOfNulls<OverlayConfig>(size)
        }

        /**
         * The OverlayConfig for no overlay.
         */
        @JvmField
        val NONE = OverlayConfig(
                "imgly_overlay_none",
                DefaultImageResources.empty,
            BlendMode.NORMAL, 1f)
    }
}
