/*
 * Base for settings whose properties are delegates that add themselves to settingList in
 * declaration order, so a list position ties each property to its parcel cache, its slot in dumped
 * arrays and its entry in flags. Parceling writes one ParcelCache per property; the parcel
 * constructor reads them back and each delegate's init takes its own cache by index. Licensing is
 * applied per property through updateLock when the attach state changes.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.typeOf
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import extensions.SafeParcelable
import extensions.instanceClass
import extensions.readValue
import extensions.writeValue

abstract class ImglySettings : Settings<Enum<*>> {

    private val settingList = mutableListOf<SettingProperty<*>>()
    private val parcelCacheList: MutableList<ParcelCache?> = mutableListOf()
    private var revertible: Boolean = false

    override fun isRevertible(): Boolean = revertible

    constructor()

    @Suppress("LeakingThis", "KDocMissingDocumentation")
    protected constructor(parcel: Parcel?) : super(parcel) {
        if (parcel == null) {
            return
        }

        val classLoader = ParcelCache::class.java.classLoader
        val loadedCacheListSize = parcel.readInt()

        for (id in 0 until loadedCacheListSize) {
            parcelCacheList.add(parcel.readParcelable<ParcelCache>(classLoader))
        }

        // Delegates declared in subclasses are created after this constructor returns and take
        // their caches in their own init; for any delegate already listed, the cache is applied
        // here and its slot set to null so it is not applied twice.
        settingList.forEachIndexed { i, cache -> cache.restoreFromParcel(parcelCacheList[i]!!).let { parcelCacheList[i] = null } }
    }

    override fun isDirty(): Boolean {
        for (i in settingList.indices) {
            if (settingList[i].isDirty()) return true
        }

        return false
    }

    fun dumpValues(): Array<Any?> = Array(settingList.size) {
        settingList[it].let {
            // A property without a value type has its dump wrapped in StateOptional.Value;
            // restoreValues unwraps it again before calling restore.
            if (it.type() == null)
                StateOptional.Value(it.dump())
            else
                it.dump()
        }
    }

    protected open fun isLicensed() = true

    protected open fun isFeatureLicensed(feature: Feature?): Boolean = isLicensed()

    /**
     * Entry i of dump goes to the property at position i, so dump needs at least as many entries
     * as settingList; a StateOptional.None entry leaves that property as it is, so dump [None, 5]
     * restores only the second property.
     */
    fun restoreValues(dump: Array<Any?>): Boolean {
        var didChange = false
        settingList.forEachIndexed { i, state ->
            dump[i].also {
                if (it is StateOptional.None)
                    return@also

                // restore sits on the left of || so it runs for every entry even after didChange
                // is true; DefaultPropertyDelegate.restore always returns true, so one non-None
                // entry makes the result true.
                didChange = if (it is StateOptional.Value)
                    state.restore(it.value) || didChange
                else
                    state.restore(it) || didChange
            }
        }
        return didChange
    }

    override fun clone(): Any = super.clone()

    /**
     * Writes the property count, then one ParcelCache per property in list order, which the parcel
     * constructor reads back in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(settingList.size)
        settingList.forEach {
            dest.writeParcelable(ParcelCache(it), 0)
        }

    }


    override fun onAttachChanged() {
        super.onAttachChanged()
        settingList.forEach { it.updateLock() }
    }

    interface SettingProperty<T> {
        fun restore(value: Any?): Boolean
        fun dump(): Any?
        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T)
        fun restoreFromParcel(parcelCache: ParcelCache)
        fun updateLock()
        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T
        fun type(): Class<*>?
        fun getValue(): Any?
        fun tracksDirty(): Boolean
        fun isDirty(): Boolean

    }

    /**
     * UNINITIALIZED lasts until updateLock first runs: writes are stored without marking changes
     * and isDirty is false.
     */
    private enum class LockState {
        UNLOCKED,
        LOCKED,
        UNINITIALIZED
    }

    inner class DefaultPropertyDelegate<T>(
            initialValue: T,
            private val valueType: Class<*>?,
            private val revertStrategy: RevertStrategy,
            private val canBeSaved: Boolean = true,
            private val propertyDispatchKeys: Array<out String> = arrayOf(),
            private val feature: Feature? = null,
            private val beforeDump: (() -> Unit)? = null,
            private val afterDump: (() -> Unit)? = null,
            private val beforeRestore: (() -> Unit)? = null,
            private val afterRestore: (() -> Unit)? = null
    ) : SettingProperty<T> {
        private var currentValue: Any? = initialValue
        /**
         * Baseline for isDirty and the value the getter returns while locked; no code here
         * reassigns it.
         */
        private var originalValue: Any? = initialValue
        private var lockState = LockState.UNINITIALIZED

        init {
            // The delegate's index is settingList.size before it adds itself; for example the
            // third delegate declared sees size 2, takes parcelCacheList[2] and clears that slot.
            parcelCacheList.getOrNull(settingList.size)?.let {
                restoreFromParcel(it)
                parcelCacheList[settingList.size] = null
            }
            settingList.add(this)
            revertible = revertible || revertStrategy != RevertStrategy.NONE
        }

        override fun restore(value: Any?): Boolean {
            beforeRestore?.invoke()
            try {
                val restoreValue = Settings.Values.toRestoreValue(value, revertStrategy)

                // Here the current value must be a MutableList; it is cleared and refilled from
                // the raw value, keeping only ListItem entries, each prepared before its
                // layerSettings are added.
                if (revertStrategy == RevertStrategy.SETTINGS_LIST_REVERT) {
                    getValue().also { myValue ->
                        (myValue as MutableList<Settings<*>>).clear()

                        (value as List<*>).forEach { listItem ->
                            if (listItem is Settings.Values.ListItem<*>) {
                                listItem.prepare()
                                myValue.add(listItem.layerSettings)
                            }
                        }
                    }
                } else if (revertStrategy == RevertStrategy.REVERTIBLE_INTERFACE) {
                    (getValue() as? Revertible)?.revert(restoreValue)
                } else if (revertStrategy != RevertStrategy.NONE) {
                    // Other strategies replace the value with the converted one; NONE leaves it
                    // unchanged, yet restore still returns true.
                    setCurrentValue(restoreValue)
                }
            } finally {
                afterRestore?.invoke()
            }
            return true
        }

        override fun dump(): Any? {
            beforeDump?.invoke()
            try {
                return Settings.Values.toDumpValue(getValue(), revertStrategy)
            } finally {
                afterDump?.invoke()
            }
        }

        override fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T) {
            // While LOCKED the new value is dropped and only a log line is written.
            when (lockState) {
                LockState.UNLOCKED -> {
                    setCurrentValue(value)
                    // Each name in propertyDispatchKeys is reported as changed, but only when unlocked.
                    propertyDispatchKeys.forEach { this@ImglySettings.markChanged(it) }
                }
                LockState.UNINITIALIZED -> setCurrentValue(value)
                LockState.LOCKED -> Log.i("IMGLY", "INFO: Your current licence, doesn't allow editing ${thisRef::class.java.simpleName}. Your changes are ignored")
            }
        }

        override fun restoreFromParcel(parcelCache: ParcelCache) {
            // Nothing is restored when the delegate has no value type. For collection types a new
            // instance of type.instanceClass() is filled with the cached elements, so a missing or
            // non-collection cache gives an empty collection.
            type()?.also { type ->
                if (Collection::class.java.isAssignableFrom(type)) {
                    (type.instanceClass().newInstance() as MutableCollection<Any?>).also { list ->
                        (parcelCache.value() as? Collection<*>)?.apply { list.addAll(this) }
                        setCurrentValue(list)
                    }

                } else {
                    setCurrentValue(parcelCache.value())
                }
            }
        }

        override fun updateLock() {
            // An unlicensed property loses its current value to null and is locked, so the getter
            // returns originalValue from then on.
            if (!isFeatureLicensed(feature)) {
                setCurrentValue(null)
                lockState = LockState.LOCKED
            } else {
                lockState = LockState.UNLOCKED
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Settings<*>, property: KProperty<*>): T {
            return (if (lockState == LockState.UNLOCKED || lockState == LockState.UNINITIALIZED) getValue() else originalValue) as T
        }

        override fun type() = valueType

        override fun tracksDirty(): Boolean = canBeSaved

        fun setCurrentValue(value: Any?) {
            currentValue = value
        }

        override fun isDirty(): Boolean = when (lockState) {
            // Dirty only while unlocked and saveable, by equals against originalValue; for example
            // initial 0 then set to 3 is dirty, and set back to 0 is clean again.
            LockState.UNLOCKED -> tracksDirty() && originalValue != getValue()
            LockState.UNINITIALIZED,
            LockState.LOCKED -> false
        }

        override fun getValue(): Any? = currentValue
    }

    /**
     * A [DefaultPropertyDelegate] of the value's own type that reports [eventKey] on each change.
     */
    protected inline fun <Owner : ImglySettings, reified T> Owner.defaultProperty(
            defaultValue: T,
            revertStrategy: RevertStrategy,
            eventKey: String? = null,
            canBeSaved: Boolean = true,
            feature: Feature? = null
    ): DefaultPropertyDelegate<T> = DefaultPropertyDelegate(
            defaultValue,
            (typeOf<T>().classifier as KClass<*>).javaObjectType,
            revertStrategy,
            canBeSaved,
            listOfNotNull(eventKey).toTypedArray(),
            feature
    )

    /**
     * Computed on first access and then fixed, so delegates added after that first read are not
     * included; entry i says whether property i tracks dirty state.
     */
    val flags by lazy { Array(settingList.size) { settingList[it].tracksDirty() } }

    class ParcelCache : SafeParcelable {
        private val cachedClass: Class<*>?
        private val cachedValue: Any?

        constructor(value: ImglySettings.SettingProperty<*>) {
            cachedClass = value.type()
            cachedValue = cachedClass?.let { value.getValue() }
        }

        constructor(parcel: Parcel) {
            // Reads the class and then the value in the same order writeToParcel writes them,
            // since the class is needed to read the value.
            cachedClass = parcel.readSerializable() as? Class<*>
            cachedValue = parcel.readValue(cachedClass)
        }

        /**
         * @return the value which was cached
         * @see ImglySettings.SettingProperty.restoreFromParcel
         */
        fun value(): Any? = cachedValue

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(cachedClass)
            dest.writeValue(cachedValue, cachedClass)
        }

        companion object {
            @Suppress("KDocMissingDocumentation")
            @JvmField
            val CREATOR: Parcelable.Creator<ParcelCache> = object : Parcelable.Creator<ParcelCache> {
                override fun createFromParcel(source: Parcel): ParcelCache = ParcelCache(source)

                override fun newArray(size: Int): Array<ParcelCache?> = arrayOfNulls(size)
            }
        }
    }
}
