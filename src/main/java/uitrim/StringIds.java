package uitrim;

import ly.img.android.R;

/**
 * String resource id of the trim tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class StringIds {

    /*
     * string: imgly_tool_label_trim
     */
    public static int trim_tool_label = R.string.imgly_tool_label_trim;
}
