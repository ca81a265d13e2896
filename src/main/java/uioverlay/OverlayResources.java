package uioverlay;

import ly.img.android.R;

/**
 * String resource id of the overlay tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class OverlayResources {

    /*
     * string: imgly_tool_label_overlay
     */
    public static int overlay_tool_label = R.string.imgly_tool_label_overlay;
}
