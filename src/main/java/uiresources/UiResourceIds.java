package uiresources;

import ly.img.android.R;

/**
 * View ids shared by the tool panels' layouts.
 */
@SuppressWarnings("ALL")
public abstract class UiResourceIds {

    /*
     * id: imgly_option_list
     */
    public static int optionList = R.id.imgly_option_list;

    /*
     * id: imgly_list_overlay
     */
    @SuppressWarnings("WeakerAccess")
    public static int imgly_list_overlay = R.id.imgly_list_overlay;
}
