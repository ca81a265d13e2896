package filter

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.ConfigAsset

/**
 * A filter of the filter tool. The plain asset leaves the image as it is ([NONE]); filters that
 * change it extend [FilterValueAsset] and are applied with FilterSettings' intensity.
 */
open class FilterAsset : ConfigAsset {

    /**
     * Every filter kind lives in the one filter asset map.
     */
    override val configType get() = FilterAsset::class.java

    /**
     * Whether the intensity slider is shown with this filter.
     */
    open val isBarVisible: Boolean
        get() = false

    constructor(id: String) : super(id)

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * The intensity (0..1) the slider is set to when this filter is picked: the full filter.
     */
    fun getValue(): Float = 1f

    /**
     * The intensity that leaves the image unchanged, where the slider's bar starts.
     */
    fun getNeutralStartPoint(): Float = 0f

    /**
     * A filter whose strength the intensity sets.
     */
    abstract class FilterValueAsset : FilterAsset {
        override val isBarVisible: Boolean
            get() = true

        constructor(id: String) : super(id)

        protected constructor(parcel: Parcel) : super(parcel)
    }

    companion object {
        @JvmField
        val NONE = FilterAsset("imgly_filter_none")

        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterAsset> {
            override fun createFromParcel(source: Parcel) = FilterAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterAsset>(size)
        }
    }
}
