package frame;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class FrameTitles {

    /*
     * string: imgly_tool_frame_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_frame_title;
}
