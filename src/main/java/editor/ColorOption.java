package editor;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ColorOption {

    /*
     * string: imgly_remove_background_label
     */
    public static int REMOVE_BACKGROUND_LABEL = ly.img.android.R.string.imgly_remove_background_label;

    /*
     * string: imgly_playback_label
     */
    public static int PLAYBACK_LABEL = ly.img.android.R.string.imgly_playback_label;
}
