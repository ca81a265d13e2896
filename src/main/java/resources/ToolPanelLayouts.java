package resources;

import ly.img.android.R;

/**
 * Layout resource ids of the composition's clip list.
 */
@SuppressWarnings("ALL")
public abstract class ToolPanelLayouts {

    /*
     * layout: imgly_list_item_video
     */
    public static int video = R.layout.imgly_list_item_video;

    /*
     * layout: imgly_list_item_video_add
     */
    public static int videoAdd = R.layout.imgly_list_item_video_add;
}
