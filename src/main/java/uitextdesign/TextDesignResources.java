package uitextdesign;

import ly.img.android.R;

/**
 * String resource id of the text design tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class TextDesignResources {

    /*
     * string: imgly_tool_label_text_design
     */
    public static int text_design_tool_label = R.string.imgly_tool_label_text_design;
}
