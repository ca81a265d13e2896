package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The address the service counts a sticker's "onsent" event at.
 */
@Keep data class Onsent(
        @SerializedName("url") val url: String?
)
