/*
 * Describes a sticker as an id, one image source and optional StickerOptions, with factories that
 * build temporary stickers from a URI, a Base64 string or an existing source. Equality and hashing
 * rest on the source alone, so stickers with different ids but the same source compare equal.
 * withMetadata rebuilds a sticker around a source created with metadata and hands groups to
 * ImageStickerGroup so each child is rebuilt. Parceling writes the source and then the options
 * ordinal, with -1 standing for no options.
 */
package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import java.util.UUID

/**
 * The Meta infos for sticker
 */
open class ImageStickerAsset : ConfigAsset {

    val stickerSource: ImageSource

    val options: StickerOptions?

    /**
     * @param id    A uniq identifier which represent this sticker element.
     * @param stickerSource   The stickerSource wich holds the image data.
     */
    constructor(
            id: String?, stickerSource: ImageSource,
            options: StickerOptions? = StickerOptions.NO_OPTIONS) : super(id!!) {
        // The id!! in the super call throws NullPointerException for a null id before this
        // assignment runs.
        this.stickerSource = stickerSource
        this.options = options
    }

    constructor(id: String?, stickerResId: Int, options: StickerOptions?) : super(id!!) {
        // Builds the source from an Android resource id; the same id!! check applies to the id.
        stickerSource = ImageSource.create(stickerResId)
        this.options = options
    }

    /**
     * Reports the source's variant count; ImageStickerGroup overrides this with its child count.
     */
    open fun count() = stickerSource.variantCount

    /**
     * Options for stickers
     */
    enum class StickerOptions {
        /**
         * Normal stickers without any effects
         */
        NO_OPTIONS,
        /**
         * User can change the color of the sticker.
         * Use this on stickers which are solid
         */
        SOLID_STICKER,
        /**
         * User can change the color of the sticker.
         */
        COLORIZED_STICKER,
        /**
         * User can adjust the colorization of the sticker
         */
        ADJUSTMENT_OPTIONS;

        /**
         * These aliases are var fields, so code can reassign them to another constant at runtime.
         */
        companion object {
            @JvmField
            var COLORIZED = COLORIZED_STICKER

            @JvmField
            var SOLID = SOLID_STICKER
        }
    }

    /**
     * @suppress
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as ImageStickerAsset
        if (stickerSource != other.stickerSource) return false
        return true
    }

    /**
     * @suppress
     */
    override fun hashCode(): Int {
        return stickerSource.hashCode()
    }

    /**
     * @suppress
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(stickerSource, flags)
        // Stores the ordinal, so reordering StickerOptions changes what a stored number decodes
        // to.
        dest.writeInt(options?.ordinal ?: -1)
    }

    /**
     * @suppress
     */
    override fun describeContents() = 0

    /**
     * @suppress
     */
    @Suppress("UNCHECKED_CAST")
    override val configType get() = ImageStickerAsset::class.java

    /**
     * @suppress
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        stickerSource = (parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader) as ImageSource)
        options = parcel.readInt().let {
            // Any value other than -1 indexes values() directly, and one outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            if (it == -1) null else StickerOptions.values()[it]
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerAsset> {
            override fun createFromParcel(parcel: Parcel) = ImageStickerAsset(parcel)

            override fun newArray(size: Int) = arrayOfNulls<ImageStickerAsset>(size)
        }

        @JvmStatic
        fun fromUri(uri: Uri?): ImageStickerAsset {
            // fixExifRotation is called on the new source before it is wrapped. Each call builds a
            // fresh random UUID into the id, and the result is flagged temporary.
            val sourceImage = ImageSource.create(uri)
            sourceImage.fixExifRotation()
            return ImageStickerAsset(
                    "imgly_upload_" + UUID.randomUUID(),
                    sourceImage, DEFAULT_OPTIONS
            ).apply { flagAsTemporary() }
        }

        /**
         * Unlike fromUri and fromImageSource, this keeps the caller's id, so a null id throws at
         * the constructor's id!!.
         */
        fun fromBase64(id: String?, base64: String?) =
                ImageStickerAsset(
                        id,
                        ImageSource.createFromBase64String(base64), DEFAULT_OPTIONS
                ).apply { flagAsTemporary() }

        @JvmStatic
        fun fromImageSource(imageSource: ImageSource) =
                ImageStickerAsset(
                        "imgly_upload_" + UUID.randomUUID(),
                        imageSource, DEFAULT_OPTIONS
                ).apply { flagAsTemporary() }

        /**
         * Read on each factory call, so reassigning it changes the options of stickers created
         * afterwards but not of existing ones.
         */
        @JvmField
        var DEFAULT_OPTIONS = StickerOptions.NO_OPTIONS

        @JvmStatic
        fun withMetadata(
                stickerAsset: ImageStickerAsset,
                metadata:  Map<String, Any>): ImageStickerAsset {
            // Groups are checked first because ImageStickerGroup is also an ImageStickerAsset. The
            // plain copy keeps id and options and is not flagged temporary.
            return when {
                stickerAsset is ImageStickerGroup -> ImageStickerGroup.copyWithMetadata(stickerAsset, metadata)
                else -> ImageStickerAsset(
                        stickerAsset.id,
                        ImageSource.create(stickerAsset.stickerSource, metadata),
                        stickerAsset.options
                )
            }
        }
    }

}
