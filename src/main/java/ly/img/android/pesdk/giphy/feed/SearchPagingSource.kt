/*
 * Serves paging with search results; loadPage turns each service answer into keys, a page or an
 * error.
 */
package ly.img.android.pesdk.giphy.feed

import androidx.paging.PagingSource
import ly.img.android.pesdk.giphy.data.GiphySticker
import xo.GiphyService

/**
 * Pages of the stickers matching [query], keyed by their offset.
 */
class SearchPagingSource(
    private val service: GiphyService,
    private val query: String,
    private val apiKey: String,
    private val rating: String?,
    private val language: String?
) : PagingSource<Int, GiphySticker>() {

    /**
     * Key 40 with loadSize 20 asks for 20 stickers from offset 40; a null key starts at 0.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, GiphySticker> =
        loadPage(params) { offset -> service.search(apiKey, query, params.loadSize, offset, rating, language) }
}
