package uicomposition;

import ly.img.android.R;

/**
 * String resource id of the composition tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class CompositionResources {

    /*
     * string: imgly_tool_label_composition
     */
    public static int composition_tool_label = R.string.imgly_tool_label_composition;
}
