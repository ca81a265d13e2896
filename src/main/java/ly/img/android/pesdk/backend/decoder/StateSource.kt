package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.DrawableRes

import ly.img.android.pesdk.backend.model.constant.DrawableState

/**
 * Decodable State with [Uri].
 */
open class StateSource : Parcelable {

    // STATE
    @JvmField
    val uri: Uri
    @JvmField
    val drawableState: DrawableState

    /**
     * Create new StateSource
     *
     * @param drawableState [DrawableState] where this state belongs to
     * @param uri           The Uri to load the drawable / bitmap from.
     */
    constructor(drawableState: DrawableState, uri: Uri) {
        // Both values are stored as given. Nothing is copied or checked for validity here.
        this.uri = uri
        this.drawableState = drawableState
    }

    /**
     * The write order must match the read order in the Parcel constructor: uri first, then
     * drawableState.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeParcelable(drawableState, flags)
    }

    /**
     * Create new StateSource
     *
     * @param drawableState [DrawableState] where this state belongs to
     * @param resources     The [Resources] instance from where to build the [Uri]
     * @param resourceId    Resource identifier for e.g. [android.R.drawable.alert_dark_frame]
     */
    constructor(drawableState: DrawableState, resources: Resources?, @DrawableRes resourceId: Int) {
        // The uri is built from the resource id so the state can be parcelled like any other
        // uri-based source.
        uri = Decoder.resourceToUri(resources, resourceId)
        this.drawableState = drawableState
    }

    // PARCELABLE
    override fun describeContents(): Int {
        // No file descriptors are written, so there are no special contents to report.
        return 0
    }

    protected constructor(parcel: Parcel) {
        // The !! throws if the parcel holds null at this position. Written instances always
        // contain both values.
        uri = parcel.readParcelable(Uri::class.java.classLoader)!!
        drawableState = parcel.readParcelable(DrawableState::class.java.classLoader)!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StateSource> = object : Parcelable.Creator<StateSource> {
            override fun createFromParcel(source: Parcel): StateSource {
                return StateSource(source)
            }

            override fun newArray(size: Int): Array<StateSource?> {
                return arrayOfNulls(size)
            }
        }
    }
}
