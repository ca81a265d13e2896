package trim;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class TrimTitles {

    /*
     * string: imgly_tool_trim_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_trim_title;
}
