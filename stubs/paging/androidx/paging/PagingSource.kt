// Stand-in for androidx.paging (paging-runtime), which the build can't get: loads one page for a key
// (null for the first page) and names the keys of the pages around it.
package androidx.paging

abstract class PagingSource<Key : Any, Value : Any> {

    abstract suspend fun load(params: LoadParams<Key>): LoadResult<Key, Value>

    class LoadParams<Key : Any>(val key: Key?, val loadSize: Int)

    sealed class LoadResult<Key : Any, Value : Any> {
        class Page<Key : Any, Value : Any>(val data: List<Value>, val prevKey: Key?, val nextKey: Key?) : LoadResult<Key, Value>()

        class Error<Key : Any, Value : Any>(val throwable: Throwable) : LoadResult<Key, Value>()
    }
}
