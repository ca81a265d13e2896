package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Any of the three fields may be null.
 */
@Keep data class Analytics(
        @c_2("onclick") val onclick: Onclick?,
        @c_2("onload") val onload: Onload?,
        @c_2("onsent") val onsent: Onsent?
)
