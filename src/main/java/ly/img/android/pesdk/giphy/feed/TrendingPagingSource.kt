package ly.img.android.pesdk.giphy.feed

import androidx.paging.PagingSource
import ly.img.android.pesdk.giphy.data.GiphyPage
import ly.img.android.pesdk.giphy.data.GiphySticker
import xo.GiphyService

/**
 * Pages of the trending stickers, keyed by their offset. Trending is the same in every language,
 * so [language] does not change it.
 */
class TrendingPagingSource(
    private val service: GiphyService,
    private val apiKey: String,
    private val rating: String?,
    language: String?
) : PagingSource<Int, GiphySticker>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, GiphySticker> =
        loadPage(params) { offset -> service.trending(apiKey, params.loadSize, offset, rating) }
}

/**
 * Loads the page at the key's offset (0 first); the next key follows the page while stickers are
 * left, a failed request becomes an error result.
 */
internal inline fun loadPage(
    params: PagingSource.LoadParams<Int>,
    request: (offset: Int) -> GiphyPage
): PagingSource.LoadResult<Int, GiphySticker> = try {
    val offset = params.key ?: 0
    val page = request(offset)
    val end = page.offset + page.data.size
    PagingSource.LoadResult.Page(
        page.data,
        if (offset == 0) null else (offset - params.loadSize).coerceAtLeast(0),
        if (page.data.isNotEmpty() && end < page.totalCount) end else null
    )
} catch (e: Exception) {
    PagingSource.LoadResult.Error(e)
}
