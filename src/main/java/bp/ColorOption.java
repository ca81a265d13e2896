package bp;

import ly.img.android.R;

/**
 * String resource ids of the text colour lists.
 */
@SuppressWarnings("ALL")
public abstract class ColorOption {

    /*
     * string: imgly_color_header
     */
    public static int COLOR = R.string.imgly_color_header;

    /*
     * string: imgly_color_transparent
     */
    public static int COLOR_CLEAR = R.string.imgly_color_transparent;

    /*
     * string: imgly_color_white
     */
    public static int WHITE = R.string.imgly_color_white;

    /*
     * string: imgly_color_gray
     */
    public static int TYPE_TEXT = R.string.imgly_color_gray;

    /*
     * string: imgly_color_black
     */
    public static int BLACK = R.string.imgly_color_black;

    /*
     * string: imgly_color_light_blue
     */
    public static int COLOR_12 = R.string.imgly_color_light_blue;

    /*
     * string: imgly_color_blue
     */
    public static int COLOR_1 = R.string.imgly_color_blue;

    /*
     * string: imgly_color_purple
     */
    public static int COLOR_2 = R.string.imgly_color_purple;

    /*
     * string: imgly_color_orchid
     */
    public static int COLOR_3 = R.string.imgly_color_orchid;

    /*
     * string: imgly_color_pink
     */
    public static int COLOR_4 = R.string.imgly_color_pink;

    /*
     * string: imgly_color_red
     */
    public static int COLOR_5 = R.string.imgly_color_red;

    /*
     * string: imgly_color_orange
     */
    public static int COLOR_6 = R.string.imgly_color_orange;

    /*
     * string: imgly_color_gold
     */
    public static int COLOR_7 = R.string.imgly_color_gold;

    /*
     * string: imgly_color_yellow
     */
    public static int COLOR_11 = R.string.imgly_color_yellow;

    /*
     * string: imgly_color_lime
     */
    public static int COLOR_8 = R.string.imgly_color_lime;

    /*
     * string: imgly_color_green
     */
    public static int COLOR_9 = R.string.imgly_color_green;

    /*
     * string: imgly_color_aqua
     */
    public static int COLOR_10 = R.string.imgly_color_aqua;

    /*
     * string: imgly_audio_option_label
     */
    public static int LY_IMG_STICKER_TOOL1 = R.string.imgly_audio_option_label;

    /*
     * string: imgly_color_header
     */
    public static int COLOR_HEADER_TITLE = R.string.imgly_color_header;
}
