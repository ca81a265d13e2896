package uiresources;

import ly.img.android.R;

/**
 * View ids of the overlay list.
 */
@SuppressWarnings("ALL")
public abstract class UiResourceIds {
    /*
     * id: imgly_list_overlay
     */
    @SuppressWarnings("WeakerAccess")
    public static int imgly_list_overlay = R.id.imgly_list_overlay;
}
