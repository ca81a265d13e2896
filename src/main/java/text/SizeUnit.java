package text;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class SizeUnit {

    /*
     * string: imgly_tool_text_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_text_title;
}
