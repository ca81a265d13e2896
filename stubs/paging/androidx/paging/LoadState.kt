// Stand-in for androidx.paging (paging-runtime), which the build can't get: the state of the first
// load (refresh) or of the next page (append).
package androidx.paging

sealed class LoadState(val endOfPaginationReached: Boolean) {
    /** Idle; [endOfPaginationReached] when no page follows. */
    class NotLoading(endOfPaginationReached: Boolean) : LoadState(endOfPaginationReached)

    object Loading : LoadState(false)

    class Error(val error: Throwable) : LoadState(false)
}

class CombinedLoadStates(val refresh: LoadState, val append: LoadState)
