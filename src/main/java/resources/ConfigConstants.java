package resources;

import ly.img.android.R;

/**
 * Drawable resource ids of the brush and composition quick options.
 */
@SuppressWarnings("ALL")
public abstract class ConfigConstants {

    /*
     * drawable: imgly_icon_delete
     */
    public static int ic_delete_24dp = R.drawable.imgly_icon_delete;

    /*
     * drawable: imgly_icon_to_front
     */
    public static int ic_toFront_24dp = R.drawable.imgly_icon_to_front;

    /*
     * drawable: imgly_icon_undo
     */
    public static int ic_hardness_brush = R.drawable.imgly_icon_undo;

    /*
     * drawable: imgly_icon_redo
     */
    public static int ic_soft_brush = R.drawable.imgly_icon_redo;

    /*
     * drawable: imgly_icon_brush_hardness
     */
    public static int icon_edit = R.drawable.imgly_icon_brush_hardness;

    /*
     * drawable: imgly_icon_add_video
     */
    public static int ic_add_video_24dp = R.drawable.imgly_icon_add_video;

    /*
     * drawable: imgly_icon_add
     */
    public static int ICON_ADD = R.drawable.imgly_icon_add;

    /*
     * drawable: imgly_icon_horizontal_flip
     */
    public static int ICON_FLIP = R.drawable.imgly_icon_horizontal_flip;

    /*
     * drawable: imgly_icon_undo
     */
    public static int ICON_UNDO = R.drawable.imgly_icon_undo;

    /*
     * drawable: imgly_icon_redo
     */
    public static int ICON_REDO = R.drawable.imgly_icon_redo;

    /*
     * drawable: imgly_icon_bgremoval
     */
    public static int ICON_REMOVE_BACKGROUND = R.drawable.imgly_icon_bgremoval;
}
