package drawables;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ConfigConstants {

    /*
     * drawable: imgly_icon_tool_opacity
     */
    public static int imgly_icon_tool_opacity = ly.img.android.R.drawable.imgly_icon_tool_opacity;

    /*
     * drawable: imgly_icon_tool_replace
     */
    public static int imgly_icon_tool_replace = ly.img.android.R.drawable.imgly_icon_tool_replace;

    /*
     * drawable: imgly_icon_tool_width
     */
    public static int imgly_icon_tool_width = ly.img.android.R.drawable.imgly_icon_tool_width;
}
