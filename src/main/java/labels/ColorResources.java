package labels;

import ly.img.android.R;

/**
 * String resource ids of the sticker options and categories.
 */
@SuppressWarnings("ALL")
public abstract class ColorResources {

    /*
     * string: imgly_option_blend_mode
     */
    public static int blendModeTitle = R.string.imgly_option_blend_mode;

    /*
     * string: imgly_option_add
     */
    public static int addTitle = R.string.imgly_option_add;

    /*
     * string: imgly_option_delete
     */
    public static int deleteTitle = R.string.imgly_option_delete;

    /*
     * string: imgly_option_flip
     */
    public static int flipTitle = R.string.imgly_option_flip;

    /*
     * string: imgly_option_to_front
     */
    public static int toFrontTitle = R.string.imgly_option_to_front;

    /*
     * string: imgly_sticker_category_personal_title
     */
    public static int personalCategoryTitle = R.string.imgly_sticker_category_personal_title;

    /*
     * string: imgly_remove_background_label
     */
    public static int COLOR_REMOVE_BACKGROUND = R.string.imgly_remove_background_label;
}
