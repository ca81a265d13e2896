package uifocus;

import ly.img.android.R;

/**
 * String resource id of the focus tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class FocusResources {

    /*
     * string: imgly_tool_label_focus
     */
    public static int focus_tool_label = R.string.imgly_tool_label_focus;
}
