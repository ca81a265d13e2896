package resources;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ConfigConstants {

    /*
     * drawable: imgly_icon_delete
     */
    public static int ic_delete_24dp = ly.img.android.R.drawable.imgly_icon_delete;

    /*
     * drawable: imgly_icon_add_video
     */
    public static int ic_add_video_24dp = ly.img.android.R.drawable.imgly_icon_add_video;

    /*
     * drawable: imgly_icon_add
     */
    public static int ICON_ADD = ly.img.android.R.drawable.imgly_icon_add;

    /*
     * drawable: imgly_icon_horizontal_flip
     */
    public static int ICON_FLIP = ly.img.android.R.drawable.imgly_icon_horizontal_flip;

    /*
     * drawable: imgly_icon_to_front
     */
    public static int ic_toFront_24dp = ly.img.android.R.drawable.imgly_icon_to_front;

    /*
     * drawable: imgly_icon_undo
     */
    public static int ICON_UNDO = ly.img.android.R.drawable.imgly_icon_undo;

    /*
     * drawable: imgly_icon_redo
     */
    public static int ICON_REDO = ly.img.android.R.drawable.imgly_icon_redo;

    /*
     * drawable: imgly_icon_bgremoval
     */
    public static int ICON_REMOVE_BACKGROUND = ly.img.android.R.drawable.imgly_icon_bgremoval;
}
