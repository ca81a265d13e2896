package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsContainer

/**
 * Settings of one layer in the [LayerListSettings]. The drawing object is made by [createLayer]
 * on the first read of [layer] and kept until [resetLayer].
 */
abstract class AbsLayerSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Held while the layer object is created, swapped or detached.
     */
    val layerLock = ReentrantLock()

    private var layerValue: LayerI? = null

    /**
     * True while this layer takes the touch events of the canvas; the selected layer is active.
     * A layer object that exists already is told about the change.
     */
    var isActive = false
        set(value) {
            if (field == value) return
            field = value
            layerLock.withLock { layerValue }?.let { if (value) it.onActivated() else it.onDeactivated() }
        }

    val layer: LayerI
        get() = layerLock.withLock { layerValue ?: createLayer().also { layerValue = it } }

    protected abstract fun createLayer(): LayerI

    /**
     * Drops the layer object, so the next read of [layer] creates a new one.
     */
    fun resetLayer() {
        layerLock.withLock { layerValue = null }
    }

    /**
     * Takes the layer object off the canvas, if one was created.
     */
    fun detachLayer() {
        layerLock.withLock { layerValue?.onDetached() }
    }

    /**
     * Puts the layer object (a new one after [resetLayer]) on the canvas.
     */
    fun attachLayer() {
        layer.onAttached()
    }

    /**
     * Shows the values just set: the preview is drawn again with them.
     */
    fun commitChanges() {
        stateHandler?.getStateModel(EditorShowState::class.java)?.invalidatePreview()
    }

    /**
     * Joins the container of the layer list that holds this layer, so its changes are reported.
     */
    internal fun attachToLayerList(owner: SettingsContainer) {
        if (getOwner() !== owner) attachToList(owner)
    }

    /**
     * The tool that edits this layer, or null if none does.
     */
    open fun getLayerToolId(): String? = null

    /**
     * Layers of a higher order stay above those of a lower one; null keeps the adding order.
     */
    open fun getLayerOrder(): Int? = null

    open fun isSelectable(): Boolean = false

    open fun isSupported(): Boolean = true

    open fun getTitle(): String? = null

    open fun getDefaultValue(): Float = 0f

    open fun isEditable(): Boolean = false

    /**
     * While this layer is selected the canvas shows the crop this many times smaller.
     */
    open val downScale: Float
        get() = 1f

    /**
     * The canvas gestures (see [EditorShowState.hasCanvasMode]) while this layer is edited; null
     * leaves them as they are.
     */
    open val canvasMode: Int?
        get() = null
}
