package fp;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class StringIds {

    /*
     * string: imgly_brush_hardness_label
     */
    public static int LY_IMG_HARDNESS_2 = ly.img.android.R.string.imgly_brush_hardness_label;

    /*
     * string: imgly_brush_size_label
     */
    public static int LY_IMG_PIXEL_2 = ly.img.android.R.string.imgly_brush_size_label;

    /*
     * string: imgly_delete_label
     */
    public static int LY_IMG_STICKER_TOOL1 = ly.img.android.R.string.imgly_delete_label;

    /*
     * string: imgly_to_front_label
     */
    public static int LY_IMG_MOVE = ly.img.android.R.string.imgly_to_front_label;
}
