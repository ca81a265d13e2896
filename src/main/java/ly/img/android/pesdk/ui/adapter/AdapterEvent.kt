package ly.img.android.pesdk.ui.adapter

/**
 * An entry of an [AssetListAdapter]; the adapter's listener gets the clicked entry as this type.
 */
interface AdapterEvent
