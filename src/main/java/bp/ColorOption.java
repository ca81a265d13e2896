package bp;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ColorOption {

    /*
     * string: imgly_audio_option_label
     */
    public static int LY_IMG_STICKER_TOOL1 = ly.img.android.R.string.imgly_audio_option_label;

    /*
     * string: imgly_brush_color_title
     */
    public static int COLOR_HEADER_TITLE = ly.img.android.R.string.imgly_brush_color_title;
}
