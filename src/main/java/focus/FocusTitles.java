package focus;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class FocusTitles {

    /*
     * string: imgly_tool_focus_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_focus_title;
}
