/*
 * Stores which filter asset is applied and how strongly. Each value lives in a
 * DefaultPropertyDelegate that carries its default, revert strategy and change event name.
 * onCreate resets both values to their defaults, but only when the filter feature is supported.
 * Writes to the intensity pass through MathUtils.clamp with bounds 0 and 1. Parcel restoration
 * goes through CREATOR, and attaching to a state handler calls onAttached after the base attach.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import filter.FilterAsset
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MathUtils

open class FilterSettings : ImglySettings {
    private var filterValue: FilterAsset by DefaultPropertyDelegate(FilterAsset.NONE, FilterAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("FilterSettings.FILTER"), null, null, null, null, null)

    private var filterIntensityValue: Float by DefaultPropertyDelegate(1.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("FilterSettings.INTENSITY"), null, null, null, null, null)

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    override fun onCreate() {
        super.onCreate()
        // If Feature.FILTER is not supported, no reset happens here and the delegates keep their
        // constructed defaults, NONE and 1.0.
        if (isFeatureEnabled()) {
            this.filterValue = FilterAsset.NONE
            this.filterIntensityValue = 1.0f
        }
    }

    final override fun isFeatureEnabled(): Boolean {
        return isFeatureSupported(Feature.FILTER)
    }

    fun getFilterAsset(): FilterAsset {
        return filterValue
    }

    fun setFilterAsset(value: FilterAsset) {
        filterValue = value
    }

    var filterIntensity: Float
        get() = filterIntensityValue
        set(intensity) {
            filterIntensityValue = MathUtils.clamp(intensity, 0.0f, 1.0f)
        }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun attachToStateHandler(stateHandler: StateHandler) {
        super.attachToStateHandler(stateHandler)
        // This call comes only after super.attachToStateHandler has returned.
        onAttached()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterSettings> =
                object : Parcelable.Creator<FilterSettings> {
                    override fun createFromParcel(source: Parcel): FilterSettings {
                        // Restoring uses the protected Parcel constructor, which passes the parcel
                        // straight to the base class.
                        return FilterSettings(source)
                    }

                    override fun newArray(size: Int): Array<FilterSettings?> {
                        return arrayOfNulls<FilterSettings>(size)
                    }
                }
    }
}
