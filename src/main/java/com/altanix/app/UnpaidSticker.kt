/*
 * Sticker list item that carries a pay group string, which marks it for the paywall instead of
 * normal use. It uses its own list item layout, and it parcels payGroup after the base sticker
 * fields so it survives being saved and restored.
 */
package com.altanix.app

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem

class UnpaidSticker: ImageStickerItem{
    val payGroup: String

    constructor(id: String?, name: String?, previewSource: ImageSource?, payGroup: String) : super(id, name, previewSource) {
        this.payGroup = payGroup
    }

    override fun getLayout(): Int {
        return R.layout.list_item_unpaid_sticker
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * payGroup is written after the base fields, and the Parcel constructor reads it in that same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(payGroup)
    }

    /**
     * Copies the id and name and uses the sticker's thumbnail source as the preview.
     */
    constructor(sticker: ImageStickerItem, payGroup: String) : super(sticker.id, sticker.name,sticker.thumbnailSource) {
        this.payGroup = payGroup
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The non-null assertion throws if the parcel holds a null string at this position.
        payGroup = parcel.readString()!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnpaidSticker> = object : Parcelable.Creator<UnpaidSticker> {

            override fun createFromParcel(source: Parcel): UnpaidSticker {
                return UnpaidSticker(source)
            }

            override fun newArray(size: Int): Array<UnpaidSticker?> {
                return arrayOfNulls(size)
            }

        }
    }
}
