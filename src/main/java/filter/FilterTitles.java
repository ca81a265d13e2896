package filter;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class FilterTitles {

    /*
     * string: imgly_tool_filter_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_filter_title;
}
