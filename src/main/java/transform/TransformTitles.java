package transform;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class TransformTitles {

    /*
     * string: imgly_tool_transform_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_transform_title;
}
