/*
 * Shows a panel with a list of video categories and a grid of that category's videos, and adds the
 * chosen clips to the video composition. preAttach looks up the views, and onAttached then
 * attaches adapters to them and selects a starting category. Clicks go through onItemClick. A
 * category fills the grid. A video is resolved in the background and added on the main thread. The
 * add-clip item starts an external picker whose result goes to onVideosPicked. The panel listens
 * to the configured clip lists from onAttached until onDetached, and reselects the stored category
 * after removals.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import uiresources.UiResourceIds
import videolibraryresources.VideoLibraryIds
import videolibraryresources.VideoLibraryLayouts
import ly.img.android.AppContext
import ly.img.android.Feature
import ly.img.android.MediaTypes
import ly.img.android.StringResources
import ly.img.android.pesdk.backend.model.VideoClip
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AddVideoClipItem
import ly.img.android.pesdk.ui.panels.item.ListItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.VideoItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.PanelAnimatorListener
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriUtils

/** @suppress */
open class VideoLibraryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener,
    DataSourceArrayList.AudioSelectionListener {

    /**
     * Each state object is looked up once from the state handler when the panel is constructed, so
     * these fields exist before any view does.
     */
    private val configVideoLibrary: UiConfigVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
    private val configComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]
    private val stateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val stateVideoLibrary: UiStateVideoLibrary = stateHandler[UiStateVideoLibrary::class]

    /**
     * Bound in preAttach; as lateinit properties they throw if read before that call.
     */
    private lateinit var videoListView: RecyclerView
    private lateinit var categoryListView: RecyclerView

    /**
     * Created in onAttached, so onItemClick and the removal callbacks depend on attach having run
     * first.
     */
    private lateinit var categoryListAdapter: AssetListAdapter
    private lateinit var videoListAdapter: AssetListAdapter

    /**
     * Nullable because findViewById returns null when the layout has no such view; the show
     * animator then uses the grid instead.
     */
    private var expandView: DraggableExpandView? = null

    final override fun feature() = Feature.VIDEO_LIBRARY


    override fun isCancelable(): Boolean = false

    /**
     * Starts the configured add-video intent with read-URI permission granted, and routes the
     * result to onVideosPicked. If no activity can handle the intent, a long toast is shown
     * instead.
     */
    protected fun openVideoPicker() {
        val activityContext = toolView.context as ImgLyContext
        val activity: ImgLyActivity = activityContext.activity
        val removeBackgroundIntent = Intent(configComposition.addVideoIntent)
        removeBackgroundIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startForResult(removeBackgroundIntent) { requestCode, data ->
                onVideosPicked(requestCode, data)
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(AppContext.getContext(), StringResources.errorNoVideoPicker, Toast.LENGTH_LONG).show()
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // Registering as change listener lets removals in the clip lists trigger the delayed
        // reselect below; onDetached unregisters it.
        val lists = configVideoLibrary.videoClipLists
        lists.addChangeListener(this)

        categoryListAdapter = AssetListAdapter()
        categoryListAdapter.setData(lists)
        categoryListAdapter.setListener(this)
        categoryListView.adapter = categoryListAdapter

        videoListAdapter = AssetListAdapter()
        videoListAdapter.setListener(this)
        videoListView.adapter = videoListAdapter

        // Restores the stored category index, and falls back to the first ListItem when getOrNull
        // finds nothing. Example: a stored index of 5 with three entries selects the first
        // ListItem.
        val defaultSelectedItem = categoryListAdapter.getData().getOrNull(stateVideoLibrary.selectedCategory)
            ?: categoryListAdapter.getData().firstOrNull { it is ListItem }

        // Dispatching a click runs onItemClick, which fills the grid, so the grid is populated on
        // attach without user input. If nothing qualifies, the grid stays empty.
        defaultSelectedItem?.let {
            categoryListAdapter.setSelection(it)
            categoryListAdapter.dispatchOnItemClick(it)
        }
    }

    override fun beforeListItemRemoved(data: MutableList<*>, index: Int) {

    }

    override fun onDetached() {
        configVideoLibrary.videoClipLists.removeChangeListener(this)
    }

    override fun beforeListItemsRemoved(data: MutableList<*>, from: Int, to: Int) {

    }

    /**
     * Fades the whole panel out while sliding it down by the grid's height over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, videoListView.height.toFloat())
        )
        animatorSet.addListener(PanelAnimatorListener(panelView))
        animatorSet.duration = 300L
        return animatorSet
    }

    override fun getHistorySettings(): Array<Class<*>> = arrayOf()

    override fun getLayoutResource(): Int = Companion.layoutResource

    /**
     * The category list slides up from its own height, and the expand view (or the grid if there
     * is none) slides up from half its height. Both fade in together over 300 ms.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        val firstView: View = expandView ?: videoListView
        val lastView: View = categoryListView
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0f),
            ObjectAnimator.ofFloat(firstView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(firstView, "translationY", firstView.height / 2f, 0f)
        )
        animatorSet.addListener(PanelAnimatorListener(lastView, firstView))
        animatorSet.duration = 300L
        return animatorSet
    }

    override fun listInvalid(data: MutableList<*>) {}

    override fun listItemAdded(data: MutableList<*>, index: Int) {}

    override fun listItemChanged(data: MutableList<*>, index: Int) {}

    /**
     * The reselect is posted 100 ms later on the grid's view queue, so it runs on the main thread
     * after this callback returns.
     */
    override fun listItemRemoved(data: MutableList<*>, index: Int) {
        videoListView.postDelayed({
            updateCategoryAfterRemoval(index)
        }, 100L)
    }

    override fun listItemsAdded(data: MutableList<*>, from: Int, to: Int) {}

    override fun listItemsRemoved(data: MutableList<*>, from: Int, to: Int) {
        videoListView.postDelayed({
            updateCategoryAfterRangeRemoval(from, to)
        }, 100L)
    }

    /**
     * Only when the removed index equals the stored selection is that same index reselected and
     * its row refreshed; other removals leave the selection as it is.
     */
    private fun updateCategoryAfterRemoval(index: Int) {
        if (stateVideoLibrary.selectedCategory == index) {
            categoryListAdapter.setSelectedIndex(index)
            categoryListAdapter.notifyItemChanged(index)
        }
    }

    private fun updateCategoryAfterRangeRemoval(from: Int, to: Int) {
        // until excludes to. With from 2 and to 4, a stored selection of 2 or 3 is refreshed but 4
        // is not.
        if (stateVideoLibrary.selectedCategory in from until to) {
            categoryListAdapter.setSelectedIndex(stateVideoLibrary.selectedCategory)
            categoryListAdapter.notifyItemChanged(stateVideoLibrary.selectedCategory)
        }
    }

    /**
     * The cast assumes both adapters deliver only PanelItem events; anything else throws
     * ClassCastException.
     */
    override fun onItemClick(item: AdapterEvent?) {
        onItemClick(item as PanelItem?)
    }

    /**
     * Finds the expand view, grid and category list so that onAttached can attach adapters to
     * them.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        expandView = view.findViewById(VideoLibraryIds.expandView)
        videoListView = view.findViewById(VideoLibraryIds.grid)
        categoryListView = view.findViewById(UiResourceIds.optionList)
    }

    /**
     * Adding a video ends the tool by accepting the menu rather than cancelling it.
     */
    fun closeMenu() {
        stateMenu.onAcceptClicked()
    }

    open fun onItemClick(entity: PanelItem?) {
        // A category click stores its adapter index, scrolls the grid back to the top and swaps in
        // the category's items. It then collapses the expand view in a posted call.
        if (entity is ListItem) {
            val index = categoryListAdapter.indexOf(item = entity)
            stateVideoLibrary.selectedCategory = index

            videoListView.scrollToPosition(0)
            videoListAdapter.setData(entity.getItems())

            expandView?.post { collapseExpandView() }
        } else if (entity is VideoItem) {
            // Resolving the video source runs on a background thread. Adding the clip and closing
            // the menu are posted back to the main thread because they change state and UI.
            val task = object : ThreadUtils.Task("LoadVideoClip${System.identityHashCode(null)}") {
                override fun run() {
                    val source = UriUtils.resolveVideoSource(stateHandler, entity.getVideo())
                    ThreadUtils.runOnMainThread {
                        compositionSettings.addVideo(VideoClip(source))
                        closeMenu()
                    }
                }
            }

            task.runInBackground()
        } else if (entity is AddVideoClipItem) {
            openVideoPicker()
        }
    }

    /**
     * A null result returns without any feedback to the user.
     */
    private fun onVideosPicked(requestCode: Int, data: Intent?) {
        if (data == null) {
            return
        }

        if (requestCode == Activity.RESULT_OK) {
            val uriList = ArrayList<VideoClip>()

            // A multiple selection arrives as clipData. Each entry is resolved and kept only if
            // its media type is video, and other entries are skipped silently. Example: picking
            // two videos and one image adds two clips.
            val clipData = data.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    val uri = clipData.getItemAt(i).uri
                        ?.let {
                            UriUtils.resolveUri(stateHandler, it)
                        }
                    if (uri != null && MediaTypes.getType(uri) == MediaTypes.VIDEO) {
                        uriList.add(VideoClip(uri))
                    }
                }
            } else {
                // A single selection arrives in data. A missing or non-video URI shows a toast,
                // and the menu still closes below with nothing added.
                val singleUri = data.data?.let {
                    UriUtils.resolveUri(stateHandler, it)
                }
                if (singleUri != null && MediaTypes.getType(singleUri) == MediaTypes.VIDEO) {
                    uriList.add(VideoClip(singleUri))
                } else {
                    Toast.makeText(AppContext.getContext(), StringResources.errorNotAVideo, Toast.LENGTH_LONG)
                        .show()
                }
            }

            // Clips are added in the order they were picked, and the menu closes even when the
            // list is empty.
            ThreadUtils.runOnMainThread {
                for (addedVideo in uriList) {
                    compositionSettings.addVideo(addedVideo)
                }

                closeMenu()
            }
        }
    }

    private fun collapseExpandView() {
        expandView?.collapse()
    }

    companion object {
        @Keep
        @JvmStatic
        fun openIfEnabled(stateHandler: StateHandler): Boolean {
            // Pushes the tool only when the feature is supported and at least one clip list is
            // configured; the return value tells whether it was pushed.
            if (stateHandler.isFeatureSupported(Feature.VIDEO_LIBRARY)) {
                val videoLibraryConfig = stateHandler[UiConfigVideoLibrary::class]
                if (videoLibraryConfig.videoClipLists.size > 0) {
                    val stateMenu = stateHandler[UiStateMenu::class]
                    stateMenu.pushToolById("imgly_tool_video_library")
                    return true
                }
                return false
            }
            return false
        }

        /**
         * Returned by getLayoutResource for every instance of this panel.
         */
        private val layoutResource = VideoLibraryLayouts.videoLibraryPanel
    }
}
