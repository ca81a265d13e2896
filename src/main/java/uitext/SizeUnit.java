package uitext;

import ly.img.android.R;

/**
 * String resource id of the text tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class SizeUnit {

    /*
     * string: imgly_tool_label_text
     */
    public static int text_tool_label = R.string.imgly_tool_label_text;
}
