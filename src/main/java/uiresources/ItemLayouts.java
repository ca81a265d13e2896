package uiresources;

import ly.img.android.R;

/**
 * Layout resource ids of the panel list entries.
 */
@SuppressWarnings("ALL")
public abstract class ItemLayouts {

    /*
     * layout: imgly_list_item_default
     */
    public static int DEFAULT = R.layout.imgly_list_item_default;
}
