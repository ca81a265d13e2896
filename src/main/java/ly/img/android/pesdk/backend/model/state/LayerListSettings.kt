package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The layers drawn over the image, bottom first, and the one selected for editing. Read or
 * change [layerSettingsList] only between [lock] and [unlock] (or in [withLayerListLock]).
 */
open class LayerListSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    private val listLock = ReentrantLock()

    /**
     * Undo puts back the list and each layer's values as they were.
     */
    val layerSettingsList: MutableList<AbsLayerSettings> by DefaultPropertyDelegate(
        ArrayList(),
        ArrayList::class.java,
        RevertStrategy.SETTINGS_LIST_REVERT,
        true,
        arrayOf("LayerListSettings.LAYER_LIST"),
        afterRestore = { onListRestored() }
    )

    var selectedLayer: AbsLayerSettings? = null
        set(value) {
            if (field === value) return
            field?.isActive = false
            value?.isActive = true
            field = value
            markChanged("LayerListSettings.SELECTED_LAYER")
        }

    /** The canvas colour behind the image, as an ARGB int. */
    var backgroundColorInt: Int by defaultProperty(Color.BLACK, RevertStrategy.PRIMITIVE, "LayerListSettings.BACKGROUND_COLOR")

    /** [backgroundColorInt] as red, green, blue and alpha from 0 to 1. */
    val backgroundColor: FloatArray
        get() = backgroundColorInt.let {
            floatArrayOf(Color.red(it) / 255f, Color.green(it) / 255f, Color.blue(it) / 255f, Color.alpha(it) / 255f)
        }

    fun lock() = listLock.lock()

    fun unlock() = listLock.unlock()

    inline fun <T> withLayerListLock(block: () -> T): T {
        lock()
        try {
            return block()
        } finally {
            unlock()
        }
    }

    /**
     * Adds the layer above all layers of its order or a lower one (see
     * [AbsLayerSettings.getLayerOrder]); a layer already in the list stays where it is.
     */
    fun addLayer(layer: AbsLayerSettings) {
        getOwner()?.let { layer.attachToLayerList(it) }
        withLayerListLock {
            if (layer in layerSettingsList) return
            insertOnTop(layer)
        }
        markChanged("LayerListSettings.LAYER_LIST")
    }

    /**
     * Moves the layer above all layers of its order or a lower one, where [addLayer] puts a new one.
     */
    fun bringLayerToFront(layer: AbsLayerSettings) {
        withLayerListLock {
            if (!layerSettingsList.remove(layer)) return
            insertOnTop(layer)
        }
        markChanged("LayerListSettings.LAYER_LIST")
    }

    private fun insertOnTop(layer: AbsLayerSettings) {
        val order = layer.getLayerOrder()
        val index = if (order == null) -1 else layerSettingsList.indexOfFirst { (it.getLayerOrder() ?: Int.MIN_VALUE) > order }
        if (index < 0) layerSettingsList.add(layer) else layerSettingsList.add(index, layer)
    }

    /**
     * Adds the layer and selects it.
     */
    fun addLayerAndFocus(layer: AbsLayerSettings) {
        addLayer(layer)
        selectedLayer = layer
    }

    /**
     * A locked layer can't be moved or removed: a fixed sprite is locked.
     */
    fun isLayerLocked(layer: AbsLayerSettings?): Boolean =
        (layer as? SpriteLayerSettings)?.isFixed() == true

    /**
     * Removes the layer and its drawing object; a removed selected layer leaves nothing selected.
     */
    fun removeLayer(layer: AbsLayerSettings) {
        val removed = withLayerListLock { layerSettingsList.remove(layer) }
        if (!removed) return
        if (selectedLayer === layer) selectedLayer = null
        layer.detachLayer()
        markChanged("LayerListSettings.LAYER_LIST")
    }

    /**
     * Adds a copy of the layer's values as a new layer right above it and selects the copy.
     */
    fun duplicateLayer(layer: AbsLayerSettings): AbsLayerSettings {
        val copy = layer.javaClass.getConstructor().newInstance()
        copy.restoreValues(layer.dumpValues())
        getOwner()?.let { copy.attachToLayerList(it) }
        withLayerListLock {
            val index = layerSettingsList.indexOf(layer)
            if (index < 0) layerSettingsList.add(copy) else layerSettingsList.add(index + 1, copy)
        }
        markChanged("LayerListSettings.LAYER_LIST")
        selectedLayer = copy
        return copy
    }

    /**
     * The image rect of the [EditorShowState] changed: each layer gets the new rect.
     */
    fun onImageRectChanged(showState: EditorShowState) {
        val imageRect = showState.getImageRect()
        withLayerListLock { layerSettingsList.toList() }.forEach { it.layer.setImageRect(imageRect) }
    }

    /**
     * Readies the list for the editor that shows it: the layers it came with (from a parcel or a
     * saved state) belong to its owner from now on, so their drawing objects are made there.
     */
    fun initialize() {
        getOwner()?.let { owner -> withLayerListLock { layerSettingsList.toList() }.forEach { it.attachToLayerList(owner) } }
    }

    private fun onListRestored() {
        val layers = withLayerListLock { layerSettingsList.toList() }
        val selected = selectedLayer
        if (selected != null && selected !in layers) selectedLayer = null
        getOwner()?.let { owner -> layers.forEach { it.attachToLayerList(owner) } }
        markChanged("LayerListSettings.LAYER_LIST")
    }

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerListSettings> = object : Parcelable.Creator<LayerListSettings> {
            override fun createFromParcel(source: Parcel): LayerListSettings = LayerListSettings(source)
            override fun newArray(size: Int): Array<LayerListSettings?> = arrayOfNulls(size)
        }
    }
}
