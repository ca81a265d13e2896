/*
 * Abstract Parcelable base for config assets, which are identified by an id without a version.
 * Equality and hash use only that id and the concrete class. The id property adds a legacy version
 * suffix when one is given, and flagAsTemporary marks an asset and stores an optional registry.
 * Subclasses write their own fields after super.writeToParcel and read them after this parcel
 * constructor, in the same order.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.state.manager.CallbackRegistry

abstract class ConfigAsset : Parcelable {

    abstract val configType: Class<*>

    val idWithoutVersion: String

    var parentId: String? = null

    private var resolver: CallbackRegistry? = null

    var isTemporary = false
        private set

    constructor(id: String) {
        this.idWithoutVersion = id
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as ConfigAsset
        return idWithoutVersion == that.idWithoutVersion
    }

    open fun getLegacyVersion(): SemVersion? = null

    protected fun flagAsTemporary(resolver: CallbackRegistry?) {
        this.resolver = resolver
        isTemporary = true
    }

    protected fun flagAsTemporary() {
        flagAsTemporary(null)
    }

    fun getResolver(): CallbackRegistry? {
        return resolver
    }

    /**
     * With idWithoutVersion "brush" and version 1.2.3 this yields "brush-v1_2_3"; without a
     * version it is the plain id.
     */
    val id: String get() {
        val version = getLegacyVersion()
        return if (version != null) {
            "$idWithoutVersion-v${version.major}_${version.minor}_${version.patch}"
        } else {
            idWithoutVersion
        }
    }

    override fun hashCode(): Int {
        return idWithoutVersion.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(parentId)
        dest.writeString(idWithoutVersion)
        dest.writeByte((if (isTemporary) 1 else 0).toByte())
        // An empty entry is written in place of the resolver so the reader's field order stays
        // fixed; after unparceling, getResolver returns null while isTemporary is kept.
        dest.writeParcelable(null, flags)
    }

    protected constructor(parcel: Parcel) {
        parentId = parcel.readString()
        idWithoutVersion = parcel.readString()!!
        isTemporary = parcel.readByte().toInt() == 1
        // The stored resolver entry is consumed but not kept.
        parcel.readParcelable<Parcelable>(CallbackRegistry::class.java.classLoader!!)
    }

    override fun describeContents(): Int {
        return 0
    }

    interface AssetIndex {
        fun assetAt(index: Int): ConfigAsset?
        fun count(): Int
    }
}
