package qp;

import ly.img.android.R;

/**
 * View ids of the sticker options tool's layout.
 */
@SuppressWarnings("ALL")
public abstract class PanelViewIds {
    /*
     * id: imgly_seek_slider
     */
    @SuppressWarnings("WeakerAccess")
    public static int seekBar = R.id.imgly_seek_slider;

    /*
     * id: imgly_quick_option_list
     */
    @SuppressWarnings("WeakerAccess")
    public static int quickOptionList = R.id.imgly_quick_option_list;
}
