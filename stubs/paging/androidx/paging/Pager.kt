// Stand-in for androidx.paging (paging-runtime), which the build can't get: a pager hands out one
// stream of pages from a new paging source of its factory.
package androidx.paging

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class PagingData<T : Any> internal constructor(internal val source: PagingSource<Any, T>, internal val config: PagingConfig)

class Pager<Key : Any, Value : Any>(config: PagingConfig, pagingSourceFactory: () -> PagingSource<Key, Value>) {
    @Suppress("UNCHECKED_CAST")
    val flow: Flow<PagingData<Value>> = flow {
        emit(PagingData(pagingSourceFactory() as PagingSource<Any, Value>, config))
    }
}
