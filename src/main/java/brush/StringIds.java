package brush;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class StringIds {

    /*
     * string: imgly_tool_brush_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_brush_title;
}
