package uiadjustment;

import ly.img.android.R;

/**
 * String resource id of the adjustment tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class AdjustmentResources {

    /*
     * string: imgly_tool_label_adjustment
     */
    public static int adjustment_tool_label = R.string.imgly_tool_label_adjustment;
}
