/*
 * Drives the option panel for a selected image sticker layer. On attach it finds the slider and
 * two horizontal lists in the panel view and fills them from the sticker UI config. refresh then
 * reads the selected layer from LayerListSettings, filters the options to those the sticker's
 * asset allows, and resets the slider. Clicks arrive through onItemClick and are dispatched by
 * numeric type in onOptionClicked: they push another tool, change the layer directly, or switch
 * the slider mode, which decides what slider drags write and what animateSeekBar shows.
 * imageStickerSettings is the shared state most methods read; it is set in refresh and cleared in
 * onDetached, so getters fall back to fixed values when it is null.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import bp.UiResourceIds
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ActivatableImageItem
import ly.img.android.pesdk.ui.panels.item.ColorAdjustmentItem
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.PanelAnimatorListener
import ly.img.android.pesdk.utils.ThreadUtils
import backgroundremoval.BackgroundRemovalState
import np.SliderMode
import vp.ItemList
import qp.PanelLayouts
import qp.PanelViewIds

open class StickerOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), AssetListAdapter.AssetListListener, SeekSlider.OnSeekBarChangeListener {
    private lateinit var optionsListView: HorizontalListView
    private var quickOptionListView: HorizontalListView? = null
    /**
     * Which layer property the slider currently edits; NONE means the slider is hidden and drags
     * change nothing.
     */
    private var seekMode: SliderMode = SliderMode.NONE
    /**
     * Decides whether the type 15 item passes StickerOptionFilter, which returns this flag for
     * that item.
     */
    private var backgroundRemovalActive: Boolean = false
    /**
     * The selected layer when it is an image sticker, otherwise null; it is re-read in refresh and
     * cleared in onDetached.
     */
    private var imageStickerSettings: ImageStickerLayerSettings? = null
    private lateinit var listAdapter: AssetListAdapter
    private lateinit var quickListAdapter: AssetListAdapter

    /**
     * Stays null until onAttached, which is why the quick list updaters return early.
     */
    private var quickOptionList: ArrayList<PanelItem>? = null

    private val uiConfigSticker: UiConfigSticker
    private var seekBar: SeekSlider? = null
    private var animatorSet: AnimatorSet? = null
    private lateinit var optionList: ItemList
    private val layerListSettings: LayerListSettings

    /**
     * Both lookups happen at construction, before any view exists, so uiConfigSticker is ready
     * when onAttached calls createOptionList.
     */
    init {
        layerListSettings = getStateHandler().getSettings(LayerListSettings::class.java)
        uiConfigSticker = getStateHandler().getStateModel(UiConfigSticker::class.java)
    }

    /**
     * Choosing the mode that is already active turns the slider off and clears the list selection,
     * so a second tap on an adjustment option closes it. For example, SATURATION followed by
     * SATURATION leaves NONE, and NONE followed by NONE also clears the selection. The method
     * always ends by animating the slider.
     */
    private fun changeSeekMode(newSeekBarMode: SliderMode) {
        if (seekMode == newSeekBarMode) {
            seekMode = SliderMode.NONE
            listAdapter.setSelection(null)
        } else {
            seekMode = newSeekBarMode
        }
        animateSeekBar()
    }

    protected open fun getUiStateMenu(): UiStateMenu {
        return stateHandler.getStateModel(UiStateMenu::class.java)
    }

    /**
     * POSITIVE_INFINITY is the fallback without a selected sticker, and animateSeekBar passes it
     * on unchanged as the slider target.
     */
    open fun getOpacity(): Float {
        return imageStickerSettings?.alpha ?: Float.POSITIVE_INFINITY
    }

    open fun getSaturation(): Float {
        return imageStickerSettings?.saturation ?: Float.POSITIVE_INFINITY
    }

    open fun getTintColor(): Int {
        return imageStickerSettings?.solidColor ?: -1
    }

    /**
     * Flips backgroundRemovalActive in only two cases: the state is YES and the flag is off (it
     * turns on), or the state is NO and the flag is on (it turns off). Every other combination,
     * including a null layer, leaves the flag as it is. After a flip the option list is notified
     * of the change.
     */
    open fun toggleBackgroundRemoval() {
        if (!this::optionList.isInitialized) {
            return
        }
        if (imageStickerSettings?.backgroundRemovalState !== BackgroundRemovalState.YES || backgroundRemovalActive) {
            if (imageStickerSettings?.backgroundRemovalState === BackgroundRemovalState.NO && backgroundRemovalActive) {
                backgroundRemovalActive = !backgroundRemovalActive
                optionList.notifyChanged()
            }
        } else {
            backgroundRemovalActive = !backgroundRemovalActive
            optionList.notifyChanged()
        }
    }

    /**
     * Syncs only the first type 15 item with the layer's removeBackground flag, using false when
     * there is no layer, and then stops the loop.
     */
    open fun updateBackgroundRemovalItem() {
        if (!this::optionList.isInitialized) {
            return
        }

        for (item in optionList) {
            // background removal option
            if (item.type == 15) {
                // update option
                (item as? ActivatableImageItem)?.setActivated(imageStickerSettings?.removeBackground ?: false)

                listAdapter.notifyItemChanged(item)
                break
            }
        }
    }

    /**
     * Does nothing before onAttached has built the option list; refresh already resets the slider
     * mode before animateSeekBar runs here.
     */
    open fun reloadOptions() {
        if (!this::optionList.isInitialized) {
            return
        }
        refresh()
        animateSeekBar()
    }

    /**
     * Type 8 is enabled only when a single redo step is possible and type 9 only when a single
     * undo step is; every DrawableItem is re-notified, including items of other types.
     */
    open fun updateUndoRedoItems(historyState: HistoryState) {
        if (this.quickOptionList == null) {
            // no quick list is set
            return
        }
        for (item in quickOptionList!!) {
            if (item is DrawableItem) {
                // 8 is redo, 9 is undo
                if (item.type == 8 || item.type == 9) {
                    item.setEnabled(item.type == 8 && historyState.canRedo(1) || item.type == 9 && historyState.canUndo(1))
                }
                quickListAdapter.notifyItemChanged(item)
            }
        }
    }

    /**
     * Dispatches by option type. Delete, flip, colour, background and sticker-push options force
     * the slider to NONE. Types 10 to 13 go through changeSeekMode, so tapping the active
     * adjustment again hides the slider. Unknown types are ignored.
     */
    open fun onOptionClicked(entity: OptionItem) {
        when (entity.type) {
            0 -> {
                openStickerSelection()
            }
            16 -> {
                openSpriteDuration()
            }
            15 -> {
                changeSeekMode(SliderMode.NONE)
                removeBackground()
            }
            7 -> {
                deleteLayer()
                changeSeekMode(SliderMode.NONE)
            }
            5 -> {
                rotateSticker()
            }
            6 -> {
                // Without a selected sticker no layer moves, but saveLocalState is still called.
                imageStickerSettings?.let { layerListSettings.bringLayerToFront(it) }
                saveLocalState()
            }
            14 -> {
                pushStickerSelection()
                changeSeekMode(SliderMode.NONE)
            }
            11 ->
                changeSeekMode(SliderMode.SATURATION)
            10 ->
                changeSeekMode(SliderMode.CONTRAST)
            12 -> changeSeekMode(SliderMode.BRIGHTNESS)
            13 ->
                changeSeekMode(SliderMode.OPACITY)
            1 -> {
                openTintColor()
                changeSeekMode(SliderMode.NONE)
            }

            2 -> {
                openInkColor()
                changeSeekMode(SliderMode.NONE)
            }
            4 -> {
                flipSticker(true)
                changeSeekMode(SliderMode.NONE)
            }
            3 -> {
                flipSticker(false)
                changeSeekMode(SliderMode.NONE)
            }

            // Undo, redo, rotate, to front and sprite duration leave the slider mode as it is.
            8 -> {
                redoLocalState()
            }
            9 -> {
                undoLocalState()
            }
            else -> {
            }
        }
    }

    /**
     * Enables type 7, which onOptionClicked treats as delete, only while the selected layer is not
     * locked.
     */
    open fun updateQuickOptionItems() {
        if (this.quickOptionList == null) {
            // if no quick option list exists
            return
        }
        val items = quickOptionList

        for (item in items!!) {
            if (item is DrawableItem) {
                if (item.type == 7) {
                    item.setEnabled(!layerListSettings.isLayerLocked(layerListSettings.selectedLayer))
                }
                quickListAdapter.notifyItemChanged(item)
            }
        }
    }

    open fun openInkColor() {
        openInkColorTool()
    }

    open fun openTintColor() {
        openTintColorTool()
    }

    open fun openStickerSelection() {
        // The sticker is let go first (the menu leaves this panel on it), so the sticker tool,
        // opened after that, adds a new sticker and stays open.
        layerListSettings.selectedLayer = null
        // The tool switch is handed to ThreadUtils.postToMainThread rather than made directly,
        // after the selection has already been cleared.
        ThreadUtils.postToMainThread { getUiStateMenu().setToolById("imgly_tool_sticker_selection") }
    }

    open fun pushStickerSelection() {
        getUiStateMenu().pushToolById("imgly_tool_sticker_selection")
    }

    /**
     * Saves only when the current tool's panel class equals this object's exact runtime class, so
     * a subclass matches only itself.
     */
    open fun onMenuStateChanged(menuState: UiStateMenu) {
        if (menuState.currentToolData.panelClass == javaClass) {
            saveLocalState()
        }
    }

    protected open fun openSpriteDuration() {
        // The save runs before the sprite duration tool is pushed.
        saveLocalState()
        getUiStateMenu().pushToolById("imgly_tool_sprite_duration")
    }

    open fun openInkColorTool() {
        getUiStateMenu().pushToolById("imgly_tool_sticker_ink_color")
    }

    open fun openTintColorTool() {
        getUiStateMenu().pushToolById("imgly_tool_sticker_tint_color")
    }

    open fun getBrightness(): Float {
        return imageStickerSettings?.brightness ?: Float.POSITIVE_INFINITY
    }

    open fun getContrast(): Float {
        return imageStickerSettings?.contrast ?: Float.POSITIVE_INFINITY
    }

    /**
     * Like the other apply methods, this does nothing when no sticker is selected.
     */
    open fun applyBrightness(value: Float) {
        imageStickerSettings?.brightness = value
    }

    open fun applyContrast(value: Float) {
        imageStickerSettings?.contrast = value
    }

    open fun applySaturation(value: Float) {
        imageStickerSettings?.saturation = value
    }

    open fun applyOpacity(value: Float) {
        imageStickerSettings?.alpha = value
    }

    open fun rotateSticker() {
        // Rotates the sticker by the negative of the image transform's rotation, so an image
        // rotation of 90 turns the sticker by -90.
        imageStickerSettings?.rotate(-(stateHandler.getSettings(TransformSettings::class.java) as TransformSettings).rotation)
        saveLocalState()
    }

    open fun removeBackground() {
        if (imageStickerSettings != null) {
            imageStickerSettings!!.toggleRemoveBackground()
            saveLocalState()
        }
    }

    /**
     * Skipped before attach and when no sticker is selected. Unlike setupOptions, it marks
     * recoloured items dirty and notifies the adapter.
     */
    open fun updateItemColors() {
        if (!this::optionList.isInitialized) {
            return
        }
        if (this.imageStickerSettings == null) return

        val iterator = optionList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item is ColorAdjustmentItem) {
                if (item.type == 2) {
                    item.setColor(getInkColor())
                    item.setDirtyFlag(true)
                    listAdapter.notifyItemChanged(item)
                } else if (item.type == 1) {
                    item.setColor(getTintColor())
                    item.setDirtyFlag(true)
                    listAdapter.notifyItemChanged(item)
                }
            }
        }
    }

    override fun onSeekBarChanged(bar: SeekSlider, value: Float) {
        when (seekMode) {
            // Positive contrast is doubled before it is stored, so a slider value of 0.5 stores
            // 1.0, while negative values pass through unchanged; animateSeekBar halves it back.
            // Nothing is saved here, because saving waits for onSeekBarReleased.
            SliderMode.CONTRAST -> applyContrast(if (value > 0) value * 2 else value)
            SliderMode.OPACITY -> applyOpacity(value)
            SliderMode.BRIGHTNESS -> applyBrightness(value)
            SliderMode.SATURATION -> applySaturation(value)
            SliderMode.NONE -> run {
            }
        }
    }

    /**
     * Builds the allowed type ids from the asset: 14, 13 and 16 for every sticker, 15 only for
     * temporary assets, and then one colour id or three adjustment ids depending on the asset's
     * options mode. An unsupported mode throws.
     */
    protected open fun setupOptions(config: ImageStickerAsset) {
        // option item ids shown for every sticker
        val allowedOptions = ArrayList<Int>()
        allowedOptions.add(14)
        allowedOptions.add(13)
        allowedOptions.add(16)
        if (config.isTemporary) {
            allowedOptions.add(15)
        }

        when (config.options) {
            ImageStickerAsset.StickerOptions.COLORIZED_STICKER -> {
                allowedOptions.add(2)
            }
            ImageStickerAsset.StickerOptions.SOLID_STICKER -> {
                allowedOptions.add(1)
            }
            ImageStickerAsset.StickerOptions.ADJUSTMENT_OPTIONS -> {
                allowedOptions.add(12)
                allowedOptions.add(10)
                allowedOptions.add(11)
            }
            ImageStickerAsset.StickerOptions.NO_OPTIONS -> {
            }
            else -> {
                throw RuntimeException("Not supported option mode")
            }
        }

        // Items are reset from the config before the filter is set, so each refresh filters the
        // full config list again.
        this.optionList.items = uiConfigSticker.optionList
        this.optionList.setFilter(StickerOptionFilter(allowedOptions, this))

        // loop through options to set current values
        for (item in this.optionList) {
            // Seeds the colour items with the layer's current colours without marking them dirty
            // or notifying the adapter.
            if (item is ColorAdjustmentItem) {
                if (item.type == 2) {
                    item.setColor(getInkColor())
                } else if (item.type == 1) {
                    item.setColor(getTintColor())
                }
            }
        }
    }

    open fun animateSeekBar() {
        if (!this::optionList.isInitialized) {
            return
        }
        // The target follows the mode. Positive contrast is halved to undo the doubling in
        // onSeekBarChanged, so a stored 1.0 shows as 0.5; NONE targets 0.
        val value: Float = when (seekMode) {
            SliderMode.CONTRAST -> {
                val contrast = getContrast()
                if (contrast > 0) contrast / 2 else contrast
            }
            SliderMode.BRIGHTNESS -> getBrightness()
            SliderMode.OPACITY -> getOpacity()
            SliderMode.SATURATION -> getSaturation()
            SliderMode.NONE -> 0f
        }

        val show = seekMode != SliderMode.NONE

        // A running animation is cancelled first so two sets never drive the same properties; its
        // listener then skips its end-of-animation visibility change.
        if (animatorSet != null) {
            animatorSet!!.cancel()
        }

        animatorSet = null
        animatorSet = AnimatorSet()
        // Range, value, fade and slide run together. When hiding, the slider and the quick list
        // move down by the slider height; when showing, they move to 0. The quick list's start
        // position is taken from the slider's translation, not from its own.
        animatorSet!!.playTogether(
                ObjectAnimator.ofFloat(seekBar, "min", seekBar!!.min, seekMode.min),
                ObjectAnimator.ofFloat(seekBar, "max", seekBar!!.max, seekMode.max),
                ObjectAnimator.ofFloat(seekBar, "value", seekBar!!.getValue(), value),
                ObjectAnimator.ofFloat(seekBar, "alpha", seekBar!!.alpha, if (show) 1f else 0f),
                ObjectAnimator.ofFloat(seekBar, "translationY", seekBar!!.translationY, if (show) 0f else seekBar!!.height.toFloat()),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekBar!!.translationY, if (show) 0f else seekBar!!.height.toFloat()))

        animatorSet!!.addListener(object : Animator.AnimatorListener {
            // Set on cancel so that a superseded animation cannot change visibility after a newer
            // one has taken over.
            private var cancel = false

            override fun onAnimationStart(animation: Animator) {
                // Made visible at start so that a fade-in can be seen.
                seekBar!!.visibility = SeekSlider.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancel) {
                    // Only an alpha of exactly 0 makes the slider invisible.
                    seekBar!!.visibility = if (seekBar!!.alpha == 0f) View.INVISIBLE else View.VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                cancel = true
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })

        animatorSet!!.duration = 300L
        animatorSet!!.start()
    }

    /**
     * Fades the whole panel out and slides it down by the options list height over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat())
        )

        set.addListener(PanelAnimatorListener(panelView))

        set.duration = 300L
        return set
    }

    protected open fun createQuickOptionList(): ArrayList<PanelItem> {
        return uiConfigSticker.quickOptionList
    }

    /**
     * The quick list ends at the slider height, which matches its resting offset while the slider
     * is hidden.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
                ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0f),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView!!.height / 2f, seekBar!!.height.toFloat())
        )


        set.addListener(PanelAnimatorListener(optionsListView, quickOptionListView!!))

        set.duration = 300L
        return set
    }

    /**
     * Saves once per drag, on release, rather than on every value change.
     */
    override fun onSeekBarReleased(bar: SeekSlider, value: Float) {
        saveLocalState()
    }

    /**
     * Views are looked up before refresh, because refresh animates the slider. The slider starts
     * transparent at 0 in the range -1 to 1, and both it and the quick list are pushed down by the
     * slider height.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        this.seekBar = panelView.findViewById(PanelViewIds.seekBar) as SeekSlider
        this.optionsListView = panelView.findViewById(UiResourceIds.optionList) as HorizontalListView
        this.optionsListView.setAnimated(false)
        this.quickOptionListView = panelView.findViewById(PanelViewIds.quickOptionList) as HorizontalListView
        this.seekBar!!.setOnSeekBarChangeListener(this)
        this.seekBar!!.setRange(-1f, 1f)
        this.seekBar!!.setAlpha(0f)

        this.seekBar!!.setValue(0f)
        this.seekBar!!.setTranslationY(this.seekBar!!.height.toFloat())
        this.quickOptionListView!!.setTranslationY(this.seekBar!!.height.toFloat())

        // Both adapters report clicks to this panel, and the option list exists before the adapter
        // receives it.
        this.listAdapter = AssetListAdapter()
        this.optionList = createOptionList()
        this.listAdapter.setListener(this)
        this.listAdapter.setData(this.optionList)
        this.optionsListView.setAdapter(listAdapter)
        this.quickListAdapter = AssetListAdapter()
        this.quickOptionList = createQuickOptionList()
        this.quickListAdapter.setData(this.quickOptionList)
        this.quickListAdapter.setListener(this)
        this.quickOptionListView!!.setAdapter(this.quickListAdapter)


        // refresh comes last because it needs optionList, listAdapter and the views assigned
        // above.
        refresh()
    }

    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        // Deselects the layer only if it is still this panel's sticker, so a selection made
        // elsewhere is kept.
        imageStickerSettings?.let { if (layerListSettings.selectedLayer === it) layerListSettings.selectedLayer = null }
        return super.onBeforeDetach(panelView, revertChanges)
    }

    override fun onItemClick(item: AdapterEvent?) {
        // Assumes every clicked item is an OptionItem; any other item fails the cast.
        onOptionClicked(item as OptionItem)
    }

    open fun deleteLayer() {
        if (imageStickerSettings != null) {
            layerListSettings.removeLayer(imageStickerSettings!!)
            saveLocalState()
        }
    }

    open fun updateQuickListVisibility(menuState: UiStateMenu) {
        if (quickOptionListView == null) {
            return
        }
        // The quick list is visible only while this panel is the menu's current panel, and it
        // stays in layout as INVISIBLE otherwise.
        quickOptionListView!!.visibility = if (menuState.currentPanel === this) View.VISIBLE else View.INVISIBLE
    }

    override fun refresh() {
        // The layer is read first because currentStickerAsset below depends on it.
        imageStickerSettings = getCurrentImageStickerLayer()
        // The flag is on only for a temporary asset whose layer reports background removal YES.
        backgroundRemovalActive = currentStickerAsset?.isTemporary == true && imageStickerSettings?.backgroundRemovalState === BackgroundRemovalState.YES

        val asset = currentStickerAsset
        if (asset != null) {
            setupOptions(asset)
        }
        // Options are set up only when the layer has an asset, but the slider is reset to NONE
        // every time.
        changeSeekMode(SliderMode.NONE)
    }

    protected open fun createOptionList(): ItemList {
        val optionList = ItemList()
        optionList.items = uiConfigSticker.optionList
        return optionList
    }

    open fun duplicateLayer() {
        // Unlike the other layer edits here, this one ends with saveEndState.
        if (imageStickerSettings != null) {
            layerListSettings.duplicateLayer(imageStickerSettings!!)
            saveEndState()
        }
    }

    open fun flipSticker(vertical: Boolean) {
        if (imageStickerSettings != null) {
            if (vertical) {
                imageStickerSettings!!.flipVertically()
            } else {
                imageStickerSettings!!.flipHorizontally()
            }
        }
        // saveLocalState runs even when no sticker is selected.
        saveLocalState()
    }

    open fun getInkColor(): Int {
        return imageStickerSettings?.colorizedColor ?: -1
    }

    private fun getCurrentImageStickerLayer(): ImageStickerLayerSettings? {
        // Null when nothing is selected or when the selected layer is another kind.
        return layerListSettings.selectedLayer as? ImageStickerLayerSettings
    }

    open val currentStickerAsset: ImageStickerAsset?
        get() = imageStickerSettings?.currentSticker()

    /**
     * Only LayerListSettings is reported as the history settings for this panel.
     */
    override fun getHistorySettings(): Array<out Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun getLayoutResource(): Int = StickerOptionToolPanel.layoutResource

    override fun onDetached() {
        imageStickerSettings = null
    }

    /**
     * Accepts items whose type is in the allowed list. The type 15 item also needs
     * backgroundRemovalActive, and as a side effect its activated state is corrected to match the
     * layer.
     */
    private class StickerOptionFilter(private val types: ArrayList<Int>, private val panel: StickerOptionToolPanel) : ItemList.Filter {
        override fun accept(item: Any): Boolean {
            return filterItem(item as OptionItem)
        }

        fun filterItem(item: OptionItem): Boolean {
            if (types.contains(item.type)) {
                // background removal option
                if (15 == item.type) {
                    var sticker = false
                    if (panel.imageStickerSettings != null) {
                        // read the layer's background removal state
                        sticker = panel.imageStickerSettings!!.removeBackground
                    }
                    val asActivatable = (item as? ActivatableImageItem)
                    // Notifies the adapter when the item is not activatable or when its state
                    // differed from the layer's.
                    if (asActivatable == null || sticker != asActivatable.isActivated()) {
                        // if item is not updated
                        asActivatable?.setActivated(sticker)
                        panel.listAdapter.notifyItemChanged(item)
                    }
                    return panel.backgroundRemovalActive
                }
                return true
            }
            return false
        }
    }

    companion object {
        private val layoutResource = PanelLayouts.stickerOptionPanel
    }
}
