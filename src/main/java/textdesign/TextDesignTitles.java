package textdesign;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class TextDesignTitles {

    /*
     * string: imgly_tool_text_design_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_text_design_title;
}
