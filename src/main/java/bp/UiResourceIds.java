package bp;

import ly.img.android.R;

/**
 * View ids of the option lists of the tool panels.
 */
@SuppressWarnings("ALL")
public abstract class UiResourceIds {
    /*
     * id: imgly_option_list
     */
    @SuppressWarnings("WeakerAccess")
    public static int optionList = R.id.imgly_option_list;
}
