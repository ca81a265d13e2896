/*
 * Shows a grid of GIPHY stickers paged from the service, switching between a trending feed and a
 * delayed search as the user types. Settings from the activity's state handler supply the API key,
 * rating, language, cell aspect ratio and column count. They also keep the current search query,
 * so it outlives the fragment's view. Each load builds a Pager whose pages go into the shared
 * adapter, while a separate collector of the adapter's load states shows or hides the empty and
 * error views.
 */
package ly.img.android.pesdk.giphy.feed

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import lp.R
import customsticker.CustomStickerFragment as BaseFragment
import xo.GiphyService

/**
 * This fragment shows the trending and searched GIPHY stickers together with a search box.
 */
class GiphyFeedFragment : BaseFragment() {

    /**
     * Reads the query kept in GiphySettings, which is put back into the search box at the end of
     * view setup.
     */
    private fun getSavedQuery() =
        ((activity as ImgLyActivity).stateHandler.getStateModel(GiphySettings::class)).searchQuery

    private fun setSearchQuery(value: String) {
        ((activity as ImgLyActivity).stateHandler.getStateModel(GiphySettings::class)).searchQuery =
            value
    }

    /**
     * Launched in the view lifecycle scope, it pages trending stickers, 20 per page with no
     * placeholders, into the adapter; collectLatest cancels a submission still running when the
     * pager emits new data.
     */
    private fun loadGifs(apiKey: String, rating: String?, language: String?) {
        viewLifecycleOwner.lifecycleScope.launch {
            Pager(
                config = PagingConfig(pageSize = 20, enablePlaceholders = false),
                pagingSourceFactory = {
                    TrendingPagingSource(
                        GiphyService.create(),
                        apiKey,
                        rating,
                        language
                    )
                }
            ).flow.collectLatest {
                adapter.submitData(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_giphy_stickers, container, false)

    /**
     * Set in onViewCreated; both load paths and the load-state collector use this one instance.
     */
    lateinit var adapter: GiphyFeedAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<View>(R.id.recycler) as RecyclerView
        val errorLayout = view.findViewById<LinearLayout>(R.id.errorView)
        val retryButton = view.findViewById<Button>(R.id.retryButton)
        val emptyView = view.findViewById<LinearLayout>(R.id.emptyView)
        val emptyText = view.findViewById<TextView>(R.id.emptyText)

        // A missing state handler is allowed, so every setting below falls back to a default, and
        // the resulting empty API key then stops setup.
        val stateHandler: StateHandler? = try {
            StateHandler.findInViewContext(activity)
        } catch (e: StateHandler.NotFoundException) {
            null
        }

        val settings = stateHandler?.getStateModel(GiphySettings::class.java)
        val apiKey = settings?.apiKey ?: ""
        val rating = settings?.rating
        val language = settings?.language
        // Without settings, each cell uses aspect ratio 1 and the grid has 5 columns.
        val aspectRatio = settings?.aspectRatio ?: 1F
        val columnCount = settings?.columnCount ?: 5

        adapter = GiphyFeedAdapter(
            imageLoader,
            aspectRatio,
        )

        recyclerView.layoutManager = GridLayoutManager(context, columnCount)
        recyclerView.adapter = adapter

        // Returning here skips the text watcher, the load-state collector and the query restore,
        // so with no key nothing ever loads.
        if (apiKey.isEmpty()) {
            Toast.makeText(context, resources.getString(R.string.no_api_key), Toast.LENGTH_LONG)
                .show()
            return
        }

        val searchBox = view.findViewById<EditText>(R.id.searchBox)

        // Shared by every watcher call, so the next keystroke can cancel a search that is waiting
        // or running.
        var searchJob: Job? = null

        searchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Text of only spaces counts as empty and brings back the trending feed.
                if (s.toString().trim().isEmpty()) {
                    loadGifs(apiKey, rating, language)
                    setSearchQuery("")
                    searchJob?.cancel()
                } else {
                    searchJob?.cancel()
                    val query = s.toString()
                    // The query is stored untrimmed and before the delay, so the saved query
                    // matches the box even if the search is cancelled.
                    setSearchQuery(query)
                    // Debounce typing before starting a new search.
                    searchJob = viewLifecycleOwner.lifecycleScope.launch {
                        // If c, ca and cat are typed within 500 ms of each other, each cancels the
                        // job before it, so only the search for cat runs.
                        delay(500)
                        Pager(
                            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
                            pagingSourceFactory = {
                                SearchPagingSource(
                                    GiphyService.create(),
                                    query,
                                    apiKey,
                                    rating,
                                    language
                                )
                            }
                        ).flow.collectLatest {
                            adapter.submitData(it)
                        }
                    }
                }
            }

        })

        viewLifecycleOwner.lifecycleScope.launch {
            adapter.loadStateFlow.collectLatest { loadState ->
                // Display empty view only when refresh is finished and
                // return empty result. Note this shouldn't be triggered in case
                // of loading a next page when current page returned empty result.
                emptyView.isVisible = loadState.refresh.let {
                    // For a search with no hits, refresh is NotLoading, the end of pagination is
                    // reached and itemCount is 0, so the empty view shows.
                    it is LoadState.NotLoading && it.endOfPaginationReached && adapter.itemCount < 1
                }
                // Rebuilt from the current box text on every load state, so the message names the
                // query that came back empty.
                emptyText.text = resources.getString(R.string.no_results, searchBox.text.toString())
                // A failed refresh or a failed next-page load shows the error layout.
                errorLayout.isVisible =
                    loadState.refresh is LoadState.Error || loadState.append is LoadState.Error
            }
        }

        retryButton.setOnClickListener {
            adapter.retry()
        }

        // Setting the text fires afterTextChanged, which starts the trending feed or a search for
        // the restored query.
        searchBox.setText(getSavedQuery())
    }

    override fun onClear() {
        // Only the stored query is reset; the search box text is left unchanged.
        setSearchQuery("")
    }

    companion object
}
