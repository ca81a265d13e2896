/*
 * Gson model for the onclick, onload and onsent JSON fields, each null when missing.
 */
package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep data class Analytics(
        @SerializedName("onclick") val onclick: Onclick?,
        @SerializedName("onload") val onload: Onload?,
        @SerializedName("onsent") val onsent: Onsent?
)
