package ly.img.android.pesdk.giphy.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the GIF sticker feed. Without an [apiKey] the feed loads nothing.
 */
class GiphySettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The key of the GIF web service. */
    var apiKey: String? by defaultProperty<GiphySettings, String?>(null, RevertStrategy.NONE)

    /** Content rating passed to the service, its default when null. */
    var rating: String? by defaultProperty<GiphySettings, String?>(null, RevertStrategy.NONE)

    /** Language code of the search, the service's default when null. */
    var language: String? by defaultProperty<GiphySettings, String?>(null, RevertStrategy.NONE)

    /** Aspect ratio of the grid cells, 1 when null. */
    var aspectRatio: Float? by defaultProperty<GiphySettings, Float?>(null, RevertStrategy.NONE)

    /** Number of grid columns, 5 when null. */
    var columnCount: Int? by defaultProperty<GiphySettings, Int?>(null, RevertStrategy.NONE)

    /** The last search entered, kept while the editor runs; empty for the trending feed. */
    var searchQuery: String by defaultProperty("", RevertStrategy.NONE, "GiphySettings.SEARCH_QUERY", canBeSaved = false)

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphySettings> = object : Parcelable.Creator<GiphySettings> {
            override fun createFromParcel(source: Parcel) = GiphySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<GiphySettings?>(size)
        }
    }
}
