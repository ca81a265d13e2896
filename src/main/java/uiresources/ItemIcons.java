package uiresources;

import ly.img.android.R;

/**
 * Drawable resource ids of the panel list entries.
 */
@SuppressWarnings("ALL")
public abstract class ItemIcons {

    /*
     * drawable: imgly_icon_add_video
     */
    public static int ADD_VIDEO_CLIP = R.drawable.imgly_icon_add_video;
}
