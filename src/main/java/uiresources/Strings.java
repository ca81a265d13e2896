package uiresources;

import ly.img.android.R;

/**
 * String resource ids of the sprite duration quick options.
 */
@SuppressWarnings("ALL")
public abstract class Strings {
    /*
     * string: imgly_play_pause_option
     */
    @SuppressWarnings("WeakerAccess")
    public static int play_pause_option = R.string.imgly_play_pause_option;
}
