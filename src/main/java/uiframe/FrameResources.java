package uiframe;

import ly.img.android.R;

/**
 * String resource ids of the frame tool: menu entry, options and quick option.
 */
@SuppressWarnings("ALL")
public abstract class FrameResources {

    /*
     * string: imgly_tool_label_frame
     */
    public static int frame_tool_label = R.string.imgly_tool_label_frame;

    /*
     * string: imgly_option_width
     */
    public static int frame_option_3_label = R.string.imgly_option_width;

    /*
     * string: imgly_tool_opacity
     */
    public static int frame_option_4_label = R.string.imgly_tool_opacity;

    /*
     * string: imgly_option_replace
     */
    public static int frame_option_5_label = R.string.imgly_option_replace;

    /*
     * string: imgly_option_to_front
     */
    public static int to_front_label = R.string.imgly_option_to_front;
}
