package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * A state model that lives in a SettingsList and travels with it through parcels.
 */
abstract class Settings<StateEnum : Enum<*>> : StateModel, Parcelable, Cloneable {

    /** Set when the values came from a parcel, so the creation hook does not overwrite them. */
    private var restored = false

    constructor() : super()

    constructor(stateClass: Class<StateEnum>?) : super(stateClass)

    protected constructor(parcel: Parcel?) : super(parcel) {
        restored = parcel != null
    }

    /**
     * Called by the container once the settings are attached, after creation and after a restore
     * from a parcel. Only freshly created settings run [onCreate].
     */
    open fun onInitialized() {
        if (!restored) onCreate()
    }

    /** Creation hook: subclasses set their start values here. */
    protected open fun onCreate() {}

    /** Puts the settings back to their start values. */
    open fun reset() {}

    /** True if a value differs from its start value. */
    open fun isDirty(): Boolean = false

    /** True if the undo history keeps these settings. */
    open fun isRevertible(): Boolean = false

    /** True if the settings are written out with an export of the editor state. */
    open fun isExportable(): Boolean = true

    /** True if the feature these settings belong to is available. */
    open fun isFeatureEnabled(): Boolean = true

    public override fun clone(): Any = super.clone()

    override fun describeContents(): Int = 0

    /**
     * Turns values into dump entries for the undo history and back, by their RevertStrategy.
     */
    object Values {
        @JvmStatic
        fun toDumpValue(value: Any?, strategy: RevertStrategy): Any? = when (strategy) {
            RevertStrategy.NONE -> StateOptional.None
            RevertStrategy.PRIMITIVE -> value
            RevertStrategy.CLONE_REVERT, RevertStrategy.REVERTIBLE_INTERFACE -> cloneOf(value)
            RevertStrategy.SETTINGS_LIST_REVERT -> (value as List<*>).map { ListItem(it as Settings<*>) }
        }

        @JvmStatic
        fun toRestoreValue(value: Any?, strategy: RevertStrategy): Any? = when (strategy) {
            // The dump stays untouched, so it can be restored again.
            RevertStrategy.CLONE_REVERT -> cloneOf(value)
            else -> value
        }

        private fun cloneOf(value: Any?): Any? =
            if (value is Cloneable) value.javaClass.getMethod("clone").invoke(value) else value

        /**
         * One layer of a dumped list: the layer and its values at dump time.
         */
        class ListItem<T : Settings<*>>(val layerSettings: T) {
            private val values = (layerSettings as? ImglySettings)?.dumpValues()

            /** Puts the dumped values back into the layer before it rejoins the list. */
            fun prepare() {
                values?.let { (layerSettings as ImglySettings).restoreValues(it) }
            }

            /** The same layer with the same values: an unchanged layer list dumps equal. */
            override fun equals(other: Any?) = other is ListItem<*> && other.layerSettings === layerSettings && other.values.contentDeepEquals(values)

            override fun hashCode() = layerSettings.hashCode()
        }
    }
}
