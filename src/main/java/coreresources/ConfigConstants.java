package coreresources;

import ly.img.android.R;

/**
 * Drawable resource ids of the adjustment tool's reset slider and undo/redo options.
 */
@SuppressWarnings("ALL")
public abstract class ConfigConstants {

    /*
     * drawable: imgly_icon_adjust_reset
     */
    public static int sliderIcon14 = R.drawable.imgly_icon_adjust_reset;

    /*
     * drawable: imgly_icon_undo
     */
    public static int optionIcon0 = R.drawable.imgly_icon_undo;

    /*
     * drawable: imgly_icon_redo
     */
    public static int optionIcon1 = R.drawable.imgly_icon_redo;
}
