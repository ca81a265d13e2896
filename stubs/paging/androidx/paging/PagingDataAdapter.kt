// Stand-in for androidx.paging (paging-runtime), which the build can't get: a RecyclerView adapter
// over the pages of the latest submitted PagingData. It loads the first page, then the next one
// when an item near the end is bound, and reports both loads in loadStateFlow.
package androidx.paging

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    private val items = ArrayList<T>()
    private val states = MutableStateFlow(CombinedLoadStates(LoadState.NotLoading(false), LoadState.NotLoading(false)))
    private val requests = Channel<Unit>(Channel.CONFLATED)
    private var collection: Job? = null
    private var prefetchDistance = 0

    val loadStateFlow: Flow<CombinedLoadStates> = states

    override fun getItemCount(): Int = items.size

    /** The item at [position]; near the end it asks for the next page. */
    protected fun getItem(position: Int): T? {
        if (position >= items.size - prefetchDistance) requests.trySend(Unit)
        return items.getOrNull(position)
    }

    /** Loads a failed page again. */
    fun retry() {
        requests.trySend(Unit)
    }

    /**
     * Shows [pagingData] in place of the data shown before, whose loading ends. Suspends while it
     * is shown, loading its pages as they are needed.
     */
    suspend fun submitData(pagingData: PagingData<T>) = coroutineScope {
        collection?.cancel()
        collection = coroutineContext[Job]
        val config = pagingData.config
        prefetchDistance = config.pageSize
        items.clear()
        notifyDataSetChanged()
        while (requests.tryReceive().isSuccess) Unit

        var nextKey: Any? = null
        var refreshed = false
        while (true) {
            val refreshing = !refreshed
            if (refreshing) {
                states.value = CombinedLoadStates(LoadState.Loading, LoadState.NotLoading(false))
            } else {
                if (nextKey == null) {
                    requests.receive()
                    continue
                }
                states.value = CombinedLoadStates(states.value.refresh, LoadState.Loading)
            }
            when (val result = pagingData.source.load(PagingSource.LoadParams(nextKey, config.pageSize))) {
                is PagingSource.LoadResult.Page -> {
                    val start = items.size
                    items.addAll(result.data)
                    notifyItemRangeInserted(start, result.data.size)
                    nextKey = result.nextKey
                    refreshed = true
                    val end = LoadState.NotLoading(nextKey == null)
                    states.value = CombinedLoadStates(if (refreshing) end else states.value.refresh, end)
                }
                is PagingSource.LoadResult.Error -> {
                    val error = LoadState.Error(result.throwable)
                    states.value = if (refreshing) CombinedLoadStates(error, LoadState.NotLoading(false))
                    else CombinedLoadStates(states.value.refresh, error)
                }
            }
            // Waits until an item near the end is bound or a retry is asked for.
            requests.receive()
        }
    }
}
