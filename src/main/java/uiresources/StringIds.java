package uiresources;

import ly.img.android.R;

/**
 * String resource ids of the brush options.
 */
@SuppressWarnings("ALL")
public abstract class StringIds {

    /*
     * string: imgly_option_delete
     */
    public static int delete = R.string.imgly_option_delete;

    /*
     * string: imgly_option_to_front
     */
    public static int toFront = R.string.imgly_option_to_front;

    /*
     * string: imgly_option_hardness
     */
    public static int edit = R.string.imgly_option_hardness;

    /*
     * string: imgly_option_size
     */
    public static int selection = R.string.imgly_option_size;
}
