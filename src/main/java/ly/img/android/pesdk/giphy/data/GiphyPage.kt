package ly.img.android.pesdk.giphy.data

/**
 * One page of an answer: the stickers from [offset] on, out of [totalCount] that match.
 */
data class GiphyPage(val data: List<GiphySticker>, val totalCount: Int, val offset: Int)
