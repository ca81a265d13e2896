/*
 * Bundles several sticker assets under one id and acts as a single sticker whose source is the
 * first child's source. count and assetAt expose the children by index, and equality and hashing
 * also take the child list and options into account. Parceling appends the child list after the
 * data the parent class writes, and the read constructor takes it back in that order.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

/**
 * The Meta infos for sticker
 */
class ImageStickerGroup : ImageStickerAsset, ConfigAsset.AssetIndex {

    private val assets: ArrayList<ImageStickerAsset>

    /**
     * @param id    A uniq identifier which represent this sticker element.
     * @param stickerAssets   The StickerAssets which belongs to the group.
     */
    constructor(
            id: String, stickerAssets: List<ImageStickerAsset>,
            options: ImageStickerAsset.StickerOptions? = ImageStickerAsset.StickerOptions.NO_OPTIONS) :
            super(id, stickerAssets.first().stickerSource, options) {
        // An empty list throws NoSuchElementException from first() in the super call. The list is
        // copied, so later changes to the caller's list do not reach the group.
        assets = ArrayList(stickerAssets)
    }

    override fun count() = assets.size

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until count().
     */
    override fun assetAt(index: Int) = assets[index]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as ImageStickerGroup
        if (stickerSource != other.stickerSource) return false
        if (assets != other.assets) return false
        if (options != other.options) return false
        return true
    }

    /**
     * @suppress
     */
    override fun hashCode(): Int {
        // stickerSource is left out of the hash. Equal groups still hash alike because equals also
        // requires equal assets and options.
        var result = assets.hashCode()
        result = 31 * result + (options?.hashCode() ?: 0)
        return result
    }

    /**
     * @suppress
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(assets)
    }

    /**
     * @suppress
     */
    override fun describeContents() = 0

    /**
     * @suppress
     */
    @Suppress("UNCHECKED_CAST")
    protected constructor(parcel: Parcel) :
            super(parcel) {
        // Runs after super(parcel) has consumed the parent's fields, matching writeToParcel, which
        // writes the list last.
        assets = (parcel.readArrayList(ImageStickerAsset::class.java.classLoader) as ArrayList<ImageStickerAsset>)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerGroup> {
            override fun createFromParcel(parcel: Parcel) = ImageStickerGroup(parcel)

            override fun newArray(size: Int) = arrayOfNulls<ImageStickerGroup>(size)
        }

        internal fun copyWithMetadata(
                stickerAsset: ImageStickerGroup,
                metadata:  Map<String, Any>): ImageStickerGroup {
            // Each child passes through withMetadata, so nested groups are rebuilt recursively.
            // The new group's own source becomes the first rebuilt child's source.
            return ImageStickerGroup(
                    stickerAsset.id,
                    stickerAsset.assets.map { asset ->
                        ImageStickerAsset.withMetadata(asset, metadata)
                    },
                    stickerAsset.options
            )
        }
    }
}
