package uitransform;

import ly.img.android.R;

/**
 * String resource id of the transform tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class TransformResources {

    /*
     * string: imgly_tool_label_transform
     */
    public static int transform_tool_label = R.string.imgly_tool_label_transform;
}
