package adjustment;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class AdjustmentTitles {

    /*
     * string: imgly_tool_adjustment_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_adjustment_title;
}
