package ly.img.android.pesdk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ObservableList
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.Collections

/**
 * Shows a list of [StickerItem]s, each with its item's layout and view holder class. Keeps one
 * selected entry (only selectable items can be selected) and tells its [AssetListListener] about
 * clicks. A data list that is an [ObservableList] is followed: its changes show at once.
 */
open class AssetListAdapter : RecyclerView.Adapter<AssetListAdapter.AdapterViewHolder<*, *>>() {

  fun interface AssetListListener {
    fun onItemClick(item: AdapterEvent?)
  }

  private var data: MutableList<AdapterEvent?> = ArrayList()
  private var listener: AssetListListener? = null
  private val viewTypes = ArrayList<Pair<Int, Class<out AdapterViewHolder<*, *>>>>()
  private val recyclerViews = ArrayList<RecyclerView>()

  /** The index of the selected entry, -1 if none. */
  var selectedPosition = -1
    private set

  /** The selected entry itself, so that the selection follows it when the list changes. */
  private var selectedItem: AdapterEvent? = null

  private val dataObserver = object : DataSourceArrayList.AudioSelectionListener {
    override fun listInvalid(data: MutableList<*>) = keepSelection { notifyDataSetChanged() }
    override fun listItemAdded(data: MutableList<*>, index: Int) = keepSelection { notifyItemInserted(index) }
    override fun listItemsAdded(data: MutableList<*>, from: Int, to: Int) = keepSelection { notifyItemRangeInserted(from, to - from) }
    override fun listItemChanged(data: MutableList<*>, index: Int) = keepSelection { notifyItemChanged(index) }
    override fun beforeListItemRemoved(data: MutableList<*>, index: Int) {}
    override fun listItemRemoved(data: MutableList<*>, index: Int) = keepSelection { notifyItemRemoved(index) }
    override fun beforeListItemsRemoved(data: MutableList<*>, from: Int, to: Int) {}
    override fun listItemsRemoved(data: MutableList<*>, from: Int, to: Int) = keepSelection { notifyItemRangeRemoved(from, to - from) }
  }

  private fun keepSelection(notify: () -> Unit) {
    selectedPosition = if (selectedItem == null) -1 else data.indexOf(selectedItem)
    ThreadUtils.runOnMainThread(Runnable { notify() })
  }

  /** Shows [list]; the selection stays on its entry if the new list has it. */
  @Suppress("UNCHECKED_CAST")
  fun setData(list: List<*>?) {
    (data as? ObservableList)?.removeChangeListener(dataObserver)
    data = (list as? MutableList<AdapterEvent?>) ?: ArrayList(list as List<AdapterEvent?>? ?: emptyList())
    (data as? ObservableList)?.addChangeListener(dataObserver)
    selectedPosition = if (selectedItem == null) -1 else data.indexOf(selectedItem)
    notifyDataSetChanged()
  }

  fun getData(): List<AdapterEvent?> = data

  fun setListener(listener: AssetListListener?) {
    this.listener = listener
  }

  fun getItemAt(index: Int): AdapterEvent? = data.getOrNull(index)

  fun indexOf(item: AdapterEvent?): Int = data.indexOf(item)

  /**
   * Selects [item] (none if null or not in the list) without telling the listener; an entry that
   * is not selectable leaves the selection as it is.
   */
  fun setSelection(item: AdapterEvent?) {
    setSelectedIndex(indexOf(item))
  }

  fun setSelectedIndex(index: Int) {
    val item = getItemAt(index)
    if (item is StickerItem && !item.isSelectable) return
    val selected = if (item == null) -1 else index
    if (selected == selectedPosition) return
    val old = selectedPosition
    selectedPosition = selected
    selectedItem = item
    forEachHolder { it.setSelectedState(it.adapterPosition == selected) }
    if (old >= 0) notifyItemChanged(old)
    if (selected >= 0) notifyItemChanged(selected)
  }

  /** Tells the listener that [item] was clicked. */
  fun dispatchOnItemClick(item: AdapterEvent?) {
    listener?.onItemClick(item)
  }

  /** Redraws the entry of [item]. */
  fun notifyItemChanged(item: AdapterEvent?) {
    val index = indexOf(item)
    if (index >= 0) notifyItemChanged(index)
  }

  /** Moves the entry at [from] to [to], in the data list too. */
  fun moveItem(from: Int, to: Int) {
    if (from < to) {
      for (i in from until to) Collections.swap(data, i, i + 1)
    } else {
      for (i in from downTo to + 1) Collections.swap(data, i, i - 1)
    }
    selectedPosition = if (selectedItem == null) -1 else data.indexOf(selectedItem)
    notifyItemMoved(from, to)
  }

  /** The holder as this adapter's holder type, null if it is of another adapter. */
  fun wrapViewHolder(viewHolder: RecyclerView.ViewHolder?): AdapterViewHolder<*, *>? = viewHolder as? AdapterViewHolder<*, *>

  override fun getItemCount() = data.size

  override fun getItemViewType(position: Int): Int {
    val item = data[position] as StickerItem
    val type = item.getLayout() to item.viewHolderClass
    val index = viewTypes.indexOf(type)
    return if (index >= 0) index else viewTypes.size.also { viewTypes.add(type) }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterViewHolder<*, *> {
    val (layout, holderClass) = viewTypes[viewType]
    val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
    return holderClass.getConstructor(View::class.java).newInstance(view).also { it.adapter = this }
  }

  override fun onBindViewHolder(holder: AdapterViewHolder<*, *>, position: Int) {
    val item = data[position]
    holder.adapter = this
    holder.bind(item)
    (item as? StickerItem)?.onBind(holder.itemView)
    holder.setSelectedState(position == selectedPosition)
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    recyclerViews.add(recyclerView)
    recyclerView.addOnLayoutChangeListener(spaceFitter)
  }

  override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
    recyclerViews.remove(recyclerView)
    recyclerView.removeOnLayoutChangeListener(spaceFitter)
  }

  private inline fun forEachHolder(action: (AdapterViewHolder<*, *>) -> Unit) {
    for (recyclerView in recyclerViews) {
      for (i in 0 until recyclerView.childCount) {
        (recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? AdapterViewHolder<*, *>)?.let(action)
      }
    }
  }

  /**
   * After each layout, shares the width the other entries leave free out between the
   * [SpaceFillItem]s by their factors, and redraws those whose size changed.
   */
  private val spaceFitter = View.OnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
    val recyclerView = view as RecyclerView
    val fills = data.withIndex().filter { it.value is SpaceFillItem }
    if (fills.isEmpty()) return@OnLayoutChangeListener
    var used = 0
    for (i in 0 until recyclerView.childCount) {
      val child = recyclerView.getChildAt(i)
      if (recyclerView.getChildViewHolder(child)?.let { data.getOrNull(it.adapterPosition) } !is SpaceFillItem) {
        used += child.width
      }
    }
    val free = maxOf(0, recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight - used)
    val factors = fills.sumOf { (it.value as SpaceFillItem).factor.toInt() }
    val changed = fills.filter { (index, item) ->
      item as SpaceFillItem
      val before = item.calculateSize()
      item.setRatio(free, factors)
      before != item.calculateSize()
    }
    if (changed.isNotEmpty()) recyclerView.post { changed.forEach { notifyItemChanged(it.index) } }
  }

  /**
   * Shows one entry of type [T]. After [bindData] with the entry, [createAsyncData] runs on a
   * worker thread; its result, if not null, comes to [bindData] with both on the main thread, if
   * the holder still shows that entry.
   */
  abstract class AdapterViewHolder<T, D>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    internal var adapter: AssetListAdapter? = null
    private var boundItem: Any? = null

    val stateHandler: StateHandler by lazy { StateHandler.findInViewContext(itemView.context) }

    val uiDensity: Float = itemView.resources.displayMetrics.density

    abstract fun setSelectedState(selected: Boolean)

    abstract fun bindData(data: T)

    open fun createAsyncData(data: T): D? = null

    open fun bindData(data: T, asyncData: D) {}

    @Suppress("UNCHECKED_CAST")
    internal fun bind(item: Any?) {
      boundItem = item
      bindData(item as T)
      ThreadUtils.runInBackground(Runnable {
        val asyncData = createAsyncData(item) ?: return@Runnable
        ThreadUtils.runOnMainThread(Runnable { if (boundItem === item) bindData(item, asyncData) })
      })
    }

    private val item get() = adapter?.getItemAt(adapterPosition)

    /** Tells the adapter's listener that this holder's entry was clicked. */
    fun dispatchOnItemClick() {
      adapter?.dispatchOnItemClick(item)
    }

    /** Makes this holder's entry the selected one, if it is selectable. */
    fun dispatchSelection() {
      adapter?.setSelectedIndex(adapterPosition)
    }

    /** Binds this holder's entry again. */
    fun dispatchInvalidate() {
      adapter?.notifyItemChanged(adapterPosition)
    }
  }
}
