package composition;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ToolTitles {

    /*
     * string: imgly_tool_composition_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_composition_title;
}
