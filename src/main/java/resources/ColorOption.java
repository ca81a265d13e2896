package resources;

import ly.img.android.R;

/**
 * String resource ids of the colour lists (brush, sticker) and the composition options.
 */
@SuppressWarnings("ALL")
public abstract class ColorOption {

    /*
     * string: imgly_color_header
     */
    public static int OFFLINE = R.string.imgly_color_header;

    /*
     * string: imgly_color_white
     */
    public static int WHITE = R.string.imgly_color_white;

    /*
     * string: imgly_color_gray
     */
    public static int OFF_WHITE = R.string.imgly_color_gray;

    /*
     * string: imgly_color_black
     */
    public static int BLACK = R.string.imgly_color_black;

    /*
     * string: imgly_color_light_blue
     */
    public static int DARK_BLUE = R.string.imgly_color_light_blue;

    /*
     * string: imgly_color_blue
     */
    public static int BLUE = R.string.imgly_color_blue;

    /*
     * string: imgly_color_purple
     */
    public static int STEEL_BLUE = R.string.imgly_color_purple;

    /*
     * string: imgly_color_orchid
     */
    public static int GREY = R.string.imgly_color_orchid;

    /*
     * string: imgly_color_pink
     */
    public static int YELLOW = R.string.imgly_color_pink;

    /*
     * string: imgly_color_red
     */
    public static int SUN_SHADE = R.string.imgly_color_red;

    /*
     * string: imgly_color_orange
     */
    public static int PINK = R.string.imgly_color_orange;

    /*
     * string: imgly_color_gold
     */
    public static int ORANGE = R.string.imgly_color_gold;

    /*
     * string: imgly_color_yellow
     */
    public static int LIGHT_ORANGE = R.string.imgly_color_yellow;

    /*
     * string: imgly_color_lime
     */
    public static int BRIGHT_PINK = R.string.imgly_color_lime;

    /*
     * string: imgly_color_green
     */
    public static int LIGHT_GREEN = R.string.imgly_color_green;

    /*
     * string: imgly_color_aqua
     */
    public static int DARK_GREEN = R.string.imgly_color_aqua;

    /*
     * string: imgly_option_video_clip
     */
    public static int COMPOSITION_OPTION = R.string.imgly_option_video_clip;

    /*
     * string: imgly_color_header
     */
    public static int headerTitle = R.string.imgly_color_header;

    /*
     * string: imgly_color_transparent
     */
    public static int transparent = R.string.imgly_color_transparent;

    /*
     * string: imgly_color_white
     */
    public static int white = R.string.imgly_color_white;

    /*
     * string: imgly_color_gray
     */
    public static int gray = R.string.imgly_color_gray;

    /*
     * string: imgly_color_black
     */
    public static int black = R.string.imgly_color_black;

    /*
     * string: imgly_color_light_blue
     */
    public static int lightBlue = R.string.imgly_color_light_blue;

    /*
     * string: imgly_color_blue
     */
    public static int blue = R.string.imgly_color_blue;

    /*
     * string: imgly_color_purple
     */
    public static int purple = R.string.imgly_color_purple;

    /*
     * string: imgly_color_orchid
     */
    public static int orchid = R.string.imgly_color_orchid;

    /*
     * string: imgly_color_pink
     */
    public static int pink = R.string.imgly_color_pink;

    /*
     * string: imgly_color_red
     */
    public static int red = R.string.imgly_color_red;

    /*
     * string: imgly_color_orange
     */
    public static int orange = R.string.imgly_color_orange;

    /*
     * string: imgly_color_gold
     */
    public static int gold = R.string.imgly_color_gold;

    /*
     * string: imgly_color_yellow
     */
    public static int yellow = R.string.imgly_color_yellow;

    /*
     * string: imgly_color_lime
     */
    public static int lime = R.string.imgly_color_lime;

    /*
     * string: imgly_color_green
     */
    public static int green = R.string.imgly_color_green;

    /*
     * string: imgly_color_aqua
     */
    public static int aqua = R.string.imgly_color_aqua;

    /*
     * string: imgly_color_header
     */
    public static int CATEGORY_ID_COLOR = R.string.imgly_color_header;
}
