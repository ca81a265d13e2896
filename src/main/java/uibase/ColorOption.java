package uibase;

/**
 * String resource ids of the main menu quick options.
 */
@SuppressWarnings("ALL")
public abstract class ColorOption {

    /*
     * string: imgly_option_background_removal
     */
    public static int bgremoval_label = R.string.imgly_option_background_removal;

    /*
     * string: imgly_option_playback
     */
    public static int media_option_label = R.string.imgly_option_playback;
}
