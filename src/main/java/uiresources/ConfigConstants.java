package uiresources;

import ly.img.android.R;

/**
 * Drawable resource ids of the audio quick options.
 */
@SuppressWarnings("ALL")
public abstract class ConfigConstants {

    /*
     * drawable: imgly_icon_delete
     */
    public static int imgly_icon_delete = R.drawable.imgly_icon_delete;

    /*
     * drawable: imgly_icon_play_pause_option
     */
    public static int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;

    /*
     * drawable: imgly_icon_play_pause_option
     */
    public static int icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;

    /*
     * drawable: imgly_icon_undo
     */
    public static int icon_undo = R.drawable.imgly_icon_undo;

    /*
     * drawable: imgly_icon_redo
     */
    public static int icon_redo = R.drawable.imgly_icon_redo;
}
