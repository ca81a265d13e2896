package ep;

import ly.img.android.R;

/**
 * Layout resource ids of the audio library entries.
 */
@SuppressWarnings("ALL")
public abstract class ItemLayoutIds {

    /*
     * layout: imgly_list_item_default
     */
    public static int dataList = R.layout.imgly_list_item_default;

    /*
     * layout: imgly_list_item_default
     */
    public static int dataListDefault = R.layout.imgly_list_item_default;
}
