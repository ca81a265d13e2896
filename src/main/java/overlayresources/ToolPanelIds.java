package overlayresources;

import ly.img.android.R;

/**
 * View ids of the overlay tool's layout.
 */
@SuppressWarnings("ALL")
public abstract class ToolPanelIds {
    /*
     * id: imgly_overlay_toolbar
     */
    @SuppressWarnings("WeakerAccess")
    public static int toolbar = R.id.imgly_overlay_toolbar;

    /*
     * id: imgly_seek_slider
     */
    @SuppressWarnings("WeakerAccess")
    public static int seekSlider = R.id.imgly_seek_slider;

    /*
     * id: imgly_blend_mode_list
     */
    @SuppressWarnings("WeakerAccess")
    public static int blendModeList = R.id.imgly_blend_mode_list;
}
