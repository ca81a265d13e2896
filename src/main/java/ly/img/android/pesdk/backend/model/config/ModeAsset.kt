/*
 * Config asset that carries a single BlendMode. It extends the base parcel layout by appending the
 * mode's ordinal, and its parcel constructor reads that back after the base fields.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.BlendMode

open class ModeAsset : ConfigAsset {

    /**
     * The [ly.img.android.pesdk.backend.model.constant.BlendMode] of this asset.
     */
    private val mode: BlendMode

    constructor(id: String, mode: BlendMode) : super(id) {
        this.mode = mode
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        val ordinal = parcel.readInt()
        // A value of -1 maps to NORMAL; any other value indexes BlendMode.values(), so the enum
        // order must match between writer and reader.
        mode = if (ordinal == -1) BlendMode.NORMAL else BlendMode.values()[ordinal]
    }

    override val configType: Class<out ModeAsset>
        get() = ModeAsset::class.java

    fun getMode(): BlendMode {
        return mode
    }

    /**
     * Unlike the base class, equality and hash here compare only the mode, so two ModeAssets with
     * different ids but the same mode are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as ModeAsset
        return mode == that.mode
    }

    override fun hashCode(): Int {
        return mode.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(mode.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ModeAsset> {
            override fun createFromParcel(source: Parcel): ModeAsset {
                return ModeAsset(source)
            }

            override fun newArray(size: Int): Array<ModeAsset?> {
                return arrayOfNulls(size)
            }
        }
    }
}
