// Stand-in for the GIF sticker web service the feed talks to (its HTTP client is not part of the
// project): create() starts a service on this machine that answers trending and search from a small
// catalogue it holds (placeholder GIFs in the app's assets, giphy/*.gif), filtered by the query and
// content rating and cut into the requested page. No network is used.
package xo

import com.google.gson.Gson
import ly.img.android.pesdk.giphy.data.GiphyPage
import ly.img.android.pesdk.giphy.data.GiphySticker

class GiphyService private constructor(private val catalogue: List<GiphySticker>) {

    /** The most trending stickers first. */
    fun trending(apiKey: String, limit: Int, offset: Int, rating: String?): GiphyPage =
        answer(apiKey, limit, offset, rating) { true }

    /**
     * Stickers where every word of [query] starts a word of the title or a tag, the most trending
     * first. The catalogue is English: [lang] changes no word.
     */
    fun search(apiKey: String, query: String, limit: Int, offset: Int, rating: String?, lang: String?): GiphyPage {
        val words = query.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }
        return answer(apiKey, limit, offset, rating) { sticker ->
            val known = sticker.tags + sticker.title.lowercase().split(' ')
            words.isNotEmpty() && words.all { word -> known.any { it.startsWith(word) } }
        }
    }

    private fun answer(apiKey: String, limit: Int, offset: Int, rating: String?, matches: (GiphySticker) -> Boolean): GiphyPage {
        if (apiKey.isBlank()) throw SecurityException("401: the request has no API key")
        val maxRank = if (rating == null) RATINGS.lastIndex else RATINGS.indexOf(rating.lowercase())
        require(maxRank >= 0) { "400: unknown rating $rating" }
        val found = catalogue
            .filter { RATINGS.indexOf(it.rating) <= maxRank && matches(it) }
            .sortedByDescending { it.trendingScore }
        val start = offset.coerceAtLeast(0)
        val page = found.drop(start).take(limit.coerceIn(1, 50))
        return GiphyPage(page, found.size, start)
    }

    companion object {
        private val RATINGS = listOf("g", "pg", "pg-13", "r")

        private fun entry(name: String, title: String, tags: String, rating: String, score: Int) = """
            {"title": "$title", "tags": [${tags.split(' ').joinToString { "\"$it\"" }}], "rating": "$rating",
             "trending_score": $score, "url": "file:///android_asset/giphy/$name.gif",
             "analytics": {"onload": {"url": "http://localhost/analytics/onload/$name"},
                           "onclick": {"url": "http://localhost/analytics/onclick/$name"},
                           "onsent": {"url": "http://localhost/analytics/onsent/$name"}}}"""

        private val CATALOGUE = listOf(
            entry("red_heart", "Red Heart", "love heart red valentine", "g", 95),
            entry("yellow_sun", "Yellow Sun", "sun summer yellow happy", "g", 90),
            entry("orange_star", "Orange Star", "star orange winner", "g", 80),
            entry("pink_flower", "Pink Flower", "flower pink spring love", "g", 70),
            entry("blue_square", "Blue Square", "square blue box", "pg", 60),
            entry("green_triangle", "Green Triangle", "triangle green warning", "pg", 50),
            entry("purple_diamond", "Purple Diamond", "diamond purple gem", "pg-13", 40),
            entry("black_bomb", "Black Bomb", "bomb black explosion", "r", 30)
        ).joinToString(",", "[", "]")

        /** Starts a service answering from the catalogue on this machine. */
        @JvmStatic
        fun create(): GiphyService =
            GiphyService(Gson().fromJson(CATALOGUE, Array<GiphySticker>::class.java).toList())
    }
}
