package res;

import ly.img.android.R;

/**
 * View ids of the tab bar layout.
 */
@SuppressWarnings("ALL")
public abstract class UiResourceIds {

    /*
     * id: imgly_tab_list
     */
    public static int tabList = R.id.imgly_tab_list;
}
