package videoresources;

import ly.img.android.R;

/**
 * Layout resource ids of the video library entries.
 */
@SuppressWarnings("ALL")
public abstract class Layouts {

    /*
     * layout: imgly_list_item_default
     */
    public static int ACTION_ITEM = R.layout.imgly_list_item_default;

    /*
     * layout: imgly_list_item_default
     */
    public static int LIST_ITEM = R.layout.imgly_list_item_default;

    /*
     * layout: imgly_list_item_icon
     */
    public static int VIDEO_ITEM = R.layout.imgly_list_item_icon;
}
