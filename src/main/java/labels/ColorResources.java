package labels;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ColorResources {

    /*
     * string: imgly_remove_background_label
     */
    public static int COLOR_REMOVE_BACKGROUND = ly.img.android.R.string.imgly_remove_background_label;

    /*
     * string: imgly_add_label
     */
    public static int addTitle = ly.img.android.R.string.imgly_add_label;

    /*
     * string: imgly_delete_label
     */
    public static int deleteTitle = ly.img.android.R.string.imgly_delete_label;

    /*
     * string: imgly_flip_label
     */
    public static int flipTitle = ly.img.android.R.string.imgly_flip_label;

    /*
     * string: imgly_to_front_label
     */
    public static int toFrontTitle = ly.img.android.R.string.imgly_to_front_label;
}
