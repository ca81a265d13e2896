/*
 * Shows the clips of a video composition as a horizontal list that the user can reorder, and lets
 * the user add clips or open one for trimming. Once a state handler is attached, rebuildList wraps
 * the composition's video list into VideoItem entries, plus a VideoAddItem when adding clips is
 * allowed, and installs a fresh AssetListAdapter. Selecting the add entry opens either an optional
 * library panel or a system picker, and the picked clips are appended to the composition.
 * Selecting a clip makes it the current video and pushes the trim tool. Dragging reorders only the
 * adapter during the gesture, and the final position is written back to VideoCompositionSettings
 * when the drag ends.
 */
package ly.img.android.pesdk.ui.widgets

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast

import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import java.lang.reflect.InvocationTargetException

import ly.img.android.AppContext
import ly.img.android.MediaTypes
import ly.img.android.R
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.ReadOnlyMappedList
import ly.img.android.pesdk.backend.model.VideoClip
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriUtils

import resources.ToolPanelLayouts

open class VideoComposerView @Keep @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : HorizontalListView(context, attrs, defStyleAttr) {

  override fun onDragEvent(event: DragEvent): Boolean {
    return super.onDragEvent(event)
  }

  /**
   * Wraps one VideoPart and its thumbnail as a list entry. Equality is identity, so two wrappers
   * of the same part are not equal.
   */
  @Keep
  class VideoItem constructor(val video: VideoPart) : StickerItem(null, video.videoSource.getThumbnailImageSource()) {

    override val viewHolderClass: Class<VideoItemViewHolder>
      get() = VideoItemViewHolder::class.java

    override val isSelectable: Boolean
      get() = true
    override fun getLayout(): Int =
      ToolPanelLayouts.video

    override fun hashCode(): Int {
      return super.hashCode()
    }

    override fun toString(): String {
      return name ?: "unknown"
    }

    override fun equals(other: Any?): Boolean {
      return this === other
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
        // Video items cannot be restored from a parcel.
        override fun createFromParcel(source: Parcel): VideoItem {
          throw NotImplementedError()
        }

        override fun newArray(size: Int): Array<VideoItem?> {
          return arrayOfNulls(size)
        }
      }
    }
  }

  /**
   * Entry that triggers adding clips. Every instance equals every other and all hash to 0, which
   * keeps equals and hashCode consistent. Its parcel creator can rebuild it because it carries no
   * state.
   */
  @Keep
  class VideoAddItem : StickerItem("Video1") {

    override val viewHolderClass: Class<VideoItemViewHolder>
      get() = VideoItemViewHolder::class.java

    override fun getLayout(): Int =
      ToolPanelLayouts.videoAdd
    override val isSelectable: Boolean
      get() = false

    override fun equals(other: Any?): Boolean {
      return VideoAddItem::class == other?.let { it::class }
    }

    override fun hashCode(): Int {
      return 0
    }

    @Suppress("unused")
    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<VideoAddItem> = object : Parcelable.Creator<VideoAddItem> {
        override fun createFromParcel(source: Parcel): VideoAddItem? {
          return VideoAddItem()
        }

        override fun newArray(size: Int): Array<VideoAddItem?> {
          return arrayOfNulls(size)
        }
      }
    }
  }

  @Keep
  class VideoItemViewHolder constructor(v: View) : DefaultViewHolder(v) {

    /**
     * Null when the bound item is not a VideoItem, such as the add entry; the drag callback relies
     * on this to skip such rows.
     */
    var data: VideoItem? = null

    override fun bindData(data: StickerItem?) {
      super.bindData(data)
      this.data = data as? VideoItem
    }
  }

  /**
   * These holders are fetched from stateHandler on first access, so they must not be read before a
   * state handler is attached.
   */
  private val menuStateHolder: UiStateMenu by lazy {
    stateHandler.obtainSettings(UiStateMenu::class.java)
  }
  private val videoStateHolder: VideoState by lazy {
    stateHandler.obtainSettings(VideoState::class.java)
  }
  private val videoCompositionSettingsHolder: VideoCompositionSettings by lazy {
    stateHandler.obtainSettings(VideoCompositionSettings::class.java)
  }
  /**
   * Replaced on each rebuild. TouchCallback reads its itemCount for the drag bounds, and
   * setListAdapter sets it together with the view's adapter.
   */
  private var listAdapter: AssetListAdapter = AssetListAdapter()
  /**
   * Created on the first read of value, which also attaches it to this view; onDetachStateHandler
   * releases it.
   */
  private val touchHelperHolder: LazyValue<ItemTouchHelper> = LazyValue {
    ItemTouchHelper(TouchCallback()).also { it.attachToRecyclerView(this@VideoComposerView) }
  }

  private val uiConfig: UiConfigComposition by lazy {
    stateHandler.obtainSettings(UiConfigComposition::class.java)
  }

  /**
   * requestCode receives the result code passed by the callback in openVideoPicker and is compared
   * with RESULT_OK. A null intent adds nothing.
   */
  private fun handleVideoPicked(requestCode: Int, intent: Intent?) {
    if (intent == null) {
      return
    }

    if (requestCode == Activity.RESULT_OK) {
      val resultList = ArrayList<VideoClip>()
      val clipData = intent.clipData
      // Multi-select result: each URI is resolved and kept only if its type is video, and the
      // others are dropped without a message. Example: three picked items, one of them an image,
      // yield two clips.
      if (clipData != null) {
        val count: Int = clipData.itemCount
        for (i in 0 until count) {
          val item = clipData.getItemAt(i)
          val resolvedUri = item.uri?.let { UriUtils.resolveUri(stateHandler, it) }
          if (resolvedUri?.let {
              MediaTypes.VIDEO == MediaTypes.getType(it)
            } == true) {
            resultList.add(VideoClip(resolvedUri))
          }
        }
      } else {
        // Single result: a URI that does not resolve or is not a video shows the invalid-type
        // toast and adds nothing.
        var uri: Uri? = intent.data
        uri = uri?.let { UriUtils.resolveUri(stateHandler, it) }

        if (uri?.let {
            MediaTypes.VIDEO == MediaTypes.getType(it)
          } != true) {
          Toast.makeText(AppContext.getContext(), R.string.pesdk_videoTool_error_mediaHasInvalidType, Toast.LENGTH_LONG)
            .show()
        } else {
          resultList.add(VideoClip(uri!!))
        }
      }

      // Settings and list are changed on the main thread, and the list is rebuilt so the new clips
      // get items, using the current allowAddVideoClips flag.
      ThreadUtils.runOnMainThread {
        for (video in resultList) {
          videoCompositionSettingsHolder.addVideo(video)
        }

        rebuildList(uiConfig.allowAddVideoClips)
        listAdapter.notifyDataSetChanged()
      }
    }
  }

  /**
   * Each call builds a new adapter over the live videoList. The add entry comes from the factory
   * and is counted as one extra item only when addVideoClipEnabled is true.
   */
  fun rebuildList(addVideoClipEnabled: Boolean) {
    setListAdapter(
      ReadOnlyMappedList(
        videoCompositionSettingsHolder.videoList,
        if (addVideoClipEnabled) ({ VideoAddItem() }) else null,
        if (addVideoClipEnabled) 1 else 0,
        { VideoItem(it as VideoPart) }
      )
    )
    // Reading value creates the helper on first use; ItemTouchHelper ignores a repeated attach to
    // the same RecyclerView.
    touchHelperHolder.value.attachToRecyclerView(this)
    itemAnimator = DefaultItemAnimator()
  }

  /**
   * Items are dispatched by type. For a VideoItem, its part becomes the edited video before the
   * trim tool is pushed.
   */
  private fun onItemSelected(event: AdapterEvent?) {
    if (event is VideoAddItem) {
      openVideoPicker()
    } else if (event is VideoItem) {
      videoStateHolder.video = event.video
      menuStateHolder.pushToolById("imgly_tool_composition_trim")
    }
  }

  private fun setListAdapter(data: List<Any?>) {
    listAdapter = AssetListAdapter().apply {
      setData(data)
    }
    adapter = listAdapter

    listAdapter.setListener {
      onItemSelected(it)
    }
  }

  @Suppress("MoveLambdaOutsideParentheses")
  override fun onAttachStateHandler(stateHandler: StateHandler) {
    super.onAttachStateHandler(stateHandler)
    // The flag is read now, but the rebuild is posted, so it runs from the view's message queue
    // after this call returns.
    val addVideoClipEnabled = (stateHandler!!.obtainSettings(UiConfigComposition::class) as UiConfigComposition).allowAddVideoClips
    post { rebuildList(addVideoClipEnabled) }
  }

  override fun onDetachStateHandler(stateHandler: StateHandler) {
    super.onDetachStateHandler(stateHandler)

    // Detaching the helper removes drag handling, and clearing the listener stops clicks from
    // reaching onItemSelected.
    touchHelperHolder.release {
      it.attachToRecyclerView(null)
    }
    listAdapter.setListener(null)
  }

  protected fun openVideoPicker() {
    // When the reflective check returns true, no picker starts here. Otherwise the configured
    // intent is launched with read permission granted on the returned URIs.
    if (!isVideoLibraryEnabled()) {
      val resultStarter = (context as ImgLyContext).resultStarter
      val intent = Intent(uiConfig.addVideoIntent)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      try {
        resultStarter.startForResult(intent) { resultCode: Int, result: Intent? ->
          handleVideoPicked(resultCode, result)
        }
      } catch (e: ActivityNotFoundException) {
        // No activity handles the intent, so only a toast is shown.
        Toast.makeText(AppContext.getContext(), R.string.pesdk_videoTool_error_noVideoSelectionActivityFound, Toast.LENGTH_LONG).show()
      }
    }
  }

  fun isVideoLibraryEnabled(): Boolean {
    // Any failure to find or invoke the method counts as false, so openVideoPicker falls back to
    // the picker.
    return try {
      // The video library panel is optional, so it is resolved by reflection.
      Class.forName("ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel")
        .getDeclaredMethod("openIfEnabled", StateHandler::class.java)
        .invoke(null, (context as ImgLyContext).stateHandler) as Boolean
    } catch (e: NoClassDefFoundError) {
      false
    } catch (e: ClassNotFoundException) {
      false
    } catch (e: NoSuchMethodException) {
      false
    } catch (e: IllegalAccessException) {
      false
    } catch (e: InvocationTargetException) {
      false
    }
  }

  /**
   * Allows horizontal drags in both directions and no swipe. latestTarget remembers the last
   * accepted move target so clearView knows whether a reorder happened.
   */
  @Keep
  inner class TouchCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT.or(ItemTouchHelper.RIGHT).or(ItemTouchHelper.START).or(ItemTouchHelper.END), 0) {
    private var latestTarget: ViewHolder? = null
    override fun interpolateOutOfBoundsScroll(
      recyclerView: RecyclerView,
      viewSize: Int,
      viewSizeOutOfBounds: Int,
      totalSize: Int,
      msSinceStartScroll: Long
    ): Int {
      // Auto-scroll speed is a tenth of the overflow regardless of elapsed time, e.g. 150 px out
      // of bounds scrolls 15 px.
      return viewSizeOutOfBounds / 10
    }

    override fun getDragDirs(
      recyclerView: RecyclerView,
      viewHolder: ViewHolder
    ): Int {
      // Only positions up to itemCount - 2 may be dragged. With 5 items, positions 0 to 3 can
      // drag, while position 4 returns 0 and cannot start a drag.
      val position = viewHolder.adapterPosition
      return if (position <= listAdapter.itemCount - 2) super.getDragDirs(recyclerView, viewHolder) else 0

    }

    fun startDrag(viewHolder: ViewHolder) {
      latestTarget = null
    }

    override fun onMove(
      recyclerView: RecyclerView,
      viewHolder: ViewHolder,
      target: ViewHolder
    ): Boolean {
      val position = viewHolder.adapterPosition
      val targetPos = target.adapterPosition
      // Both ends must lie within the draggable range, and both rows must resolve to video
      // holders. Only then is the adapter reordered; settings stay untouched until clearView.
      // Example: with 4 items, max is 2, so moving 0 to 2 succeeds and moving 1 to 3 fails.
      val max = listAdapter.itemCount - 2

      if (position <= max && targetPos <= max) {
        val itemHolder = viewHolder.let {
          wrapViewHolder(it) as? VideoItemViewHolder
        }
        val targetHolder = target.let {
          wrapViewHolder(it) as? VideoItemViewHolder
        }

        if (itemHolder != null && targetHolder != null) {
          latestTarget = target
          listAdapter.moveItem(position, targetPos)
          return true
        }
      }

      // A rejected move also cancels a pending long press on this view.
      cancelLongPress()
      return false
    }

    override fun onSwiped(
      viewHolder: ViewHolder,
      i: Int
    ) {
      // no op
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
      super.clearView(recyclerView, viewHolder)
      // No move was accepted in this gesture, so there is nothing to commit.
      val endPosition = latestTarget ?: return
      // The dragged row's adapter position is where it ended up after all onMove calls. moveVideo
      // stores the part at that index before the list is refreshed.
      val adapterPosition = viewHolder.adapterPosition
      val max = listAdapter.itemCount - 2
      if (adapterPosition <= max) {
        val itemHolder = viewHolder.let {
          wrapViewHolder(it) as? VideoItemViewHolder
        }
        val targetHolder = endPosition.let {
          wrapViewHolder(it) as? VideoItemViewHolder
        }

        if (itemHolder != null && targetHolder != null) {
          videoCompositionSettingsHolder.videoList.let { clipList ->
            itemHolder.data?.video?.let {
              videoCompositionSettingsHolder.moveVideo(it, adapterPosition)
              listAdapter.notifyDataSetChanged()
            }
          }
        }
      }
      // Reset so the next gesture starts without a stale target.
      latestTarget = null
    }
  }
}
