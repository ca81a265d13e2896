package resids;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ToolIconIds {

    /*
     * string: imgly_frame_opacity_label
     */
    public static int opacity = ly.img.android.R.string.imgly_frame_opacity_label;

    /*
     * string: imgly_frame_replace_label
     */
    public static int replace = ly.img.android.R.string.imgly_frame_replace_label;

    /*
     * string: imgly_frame_width_label
     */
    public static int width = ly.img.android.R.string.imgly_frame_width_label;
}
