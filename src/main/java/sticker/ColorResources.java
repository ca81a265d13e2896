package sticker;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ColorResources {

    /*
     * string: imgly_tool_sticker_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_sticker_title;
}
