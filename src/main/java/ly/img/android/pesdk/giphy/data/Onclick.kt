package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The address the service counts a sticker's "onclick" event at.
 */
@Keep data class Onclick(
        @SerializedName("url") val url: String?
)
