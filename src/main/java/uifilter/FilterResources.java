package uifilter;

import ly.img.android.R;

/**
 * String resource id of the filter tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class FilterResources {

    /*
     * string: imgly_tool_label_filter
     */
    public static int filter_tool_label = R.string.imgly_tool_label_filter;
}
