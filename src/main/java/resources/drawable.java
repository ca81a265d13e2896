package resources;

import ly.img.android.R;

/**
 * Drawable resource ids of the sticker options.
 */
@SuppressWarnings("ALL")
public abstract class drawable {

    /*
     * drawable: imgly_icon_optionmenu_blendmode
     */
    public static int imgly_icon_optionmenu_blendmode = R.drawable.imgly_icon_optionmenu_blendmode;

    /*
     * drawable: imgly_icon_add
     */
    public static int imgly_icon_add = R.drawable.imgly_icon_add;

    /*
     * drawable: imgly_icon_delete
     */
    public static int imgly_icon_delete = R.drawable.imgly_icon_delete;

    /*
     * drawable: imgly_icon_horizontal_flip
     */
    public static int imgly_icon_horizontal_flip = R.drawable.imgly_icon_horizontal_flip;

    /*
     * drawable: imgly_icon_to_front
     */
    public static int imgly_icon_to_front = R.drawable.imgly_icon_to_front;

    /*
     * drawable: imgly_icon_transparent
     */
    public static int imgly_icon_transparent = R.drawable.imgly_icon_transparent;

    /*
     * drawable: imgly_icon_colored
     */
    public static int imgly_icon_colored = R.drawable.imgly_icon_colored;
}
