package resources;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ColorOption {

    /*
     * string: imgly_composition_option_label
     */
    public static int COMPOSITION_OPTION = ly.img.android.R.string.imgly_composition_option_label;

    /*
     * string: imgly_color_title
     */
    public static int headerTitle = ly.img.android.R.string.imgly_color_title;

    /*
     * string: imgly_color_title
     */
    public static int CATEGORY_ID_COLOR = ly.img.android.R.string.imgly_color_title;
}
