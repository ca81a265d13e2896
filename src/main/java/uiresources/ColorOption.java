package uiresources;

import ly.img.android.R;

/**
 * String resource ids of the audio quick options.
 */
@SuppressWarnings("ALL")
public abstract class ColorOption {

    /*
     * string: imgly_option_label
     */
    public static int optionLabel = R.string.imgly_option_label;
}
