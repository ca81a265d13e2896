package overlay;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class OverlayTitles {

    /*
     * string: imgly_tool_overlay_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_overlay_title;

    /*
     * string: imgly_overlay_none_label
     */
    public static int NONE_TITLE = ly.img.android.R.string.imgly_overlay_none_label;
}
