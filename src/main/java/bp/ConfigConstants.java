package bp;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ConfigConstants {

    /*
     * drawable: imgly_icon_delete
     */
    public static int ICON_DELETE = ly.img.android.R.drawable.imgly_icon_delete;

    /*
     * drawable: imgly_icon_play_pause_option
     */
    public static int ICON_PLAY_PAUSE_OPTION = ly.img.android.R.drawable.imgly_icon_play_pause_option;

    /*
     * drawable: imgly_icon_hardness
     */
    public static int LY_IMG_HARDNESS = ly.img.android.R.drawable.imgly_icon_hardness;

    /*
     * drawable: imgly_icon_to_front
     */
    public static int ICON_TO_FRONT = ly.img.android.R.drawable.imgly_icon_to_front;

    /*
     * drawable: imgly_icon_undo
     */
    public static int ICON_UNDO = ly.img.android.R.drawable.imgly_icon_undo;

    /*
     * drawable: imgly_icon_redo
     */
    public static int ICON_REDO = ly.img.android.R.drawable.imgly_icon_redo;
}
