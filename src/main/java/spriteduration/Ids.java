package spriteduration;

import ly.img.android.R;

/**
 * View ids of the sprite duration tool's layout.
 */
@SuppressWarnings("ALL")
public abstract class Ids {
    /*
     * id: imgly_quick_option_list
     */
    @SuppressWarnings("WeakerAccess")
    public static int quickMenuListView = R.id.imgly_quick_option_list;

    /*
     * id: imgly_trim_sprite_slider
     */
    @SuppressWarnings("WeakerAccess")
    public static int trim_sprite_slider = R.id.imgly_trim_sprite_slider;
}
