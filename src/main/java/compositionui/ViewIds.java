package compositionui;

import ly.img.android.R;

/**
 * View ids of the composition panels.
 */
@SuppressWarnings("ALL")
public abstract class ViewIds {

    /*
     * id: imgly_quick_option_list
     */
    public static int quickOptionList = R.id.imgly_quick_option_list;

    /*
     * id: imgly_trim_slider
     */
    public static int trimSlider = R.id.imgly_trim_slider;
}
