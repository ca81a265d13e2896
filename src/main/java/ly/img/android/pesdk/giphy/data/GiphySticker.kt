package ly.img.android.pesdk.giphy.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A GIF sticker as the service answers with it: where its GIF is, what it shows, its content
 * rating and trending score.
 */
@Keep data class GiphySticker(
        @SerializedName("title") val title: String,
        @SerializedName("tags") val tags: List<String>,
        @SerializedName("rating") val rating: String,
        @SerializedName("trending_score") val trendingScore: Int,
        @SerializedName("url") val url: String,
        @SerializedName("analytics") val analytics: Analytics?
)
