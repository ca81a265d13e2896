package bp;

import ly.img.android.R;

/**
 * Drawable resource ids of the text quick options.
 */
@SuppressWarnings("ALL")
public abstract class DrawableResources {

    /*
     * drawable: imgly_icon_tool_scale
     */
    public static int imgly_icon_tool_scale = R.drawable.imgly_icon_tool_scale;

    /*
     * drawable: imgly_icon_tool_forward
     */
    public static int imgly_icon_tool_forward = R.drawable.imgly_icon_tool_forward;

    /*
     * drawable: imgly_icon_tool_backward
     */
    public static int imgly_icon_tool_backward = R.drawable.imgly_icon_tool_backward;
}
