package uibrush;

import ly.img.android.R;

/**
 * String resource id of the brush tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class StringIds {

    /*
     * string: imgly_tool_label_brush
     */
    public static int brush_tool_label = R.string.imgly_tool_label_brush;
}
