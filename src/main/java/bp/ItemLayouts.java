package bp;

import ly.img.android.R;

/**
 * Layout resource ids of the panel list entries.
 */
@SuppressWarnings("ALL")
public abstract class ItemLayouts {

    /*
     * layout: imgly_list_item_default
     */
    public static int defaultLayout = R.layout.imgly_list_item_default;

    /*
     * layout: imgly_list_item_icon
     */
    public static int icon = R.layout.imgly_list_item_icon;

    /*
     * layout: imgly_list_item_slider
     */
    public static int slider = R.layout.imgly_list_item_slider;

    /*
     * layout: imgly_list_item_space
     */
    public static int spaceFill = R.layout.imgly_list_item_space;
}
