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
}
