package res;

import ly.img.android.R;

/**
 * Layout resource ids of the tab bar.
 */
@SuppressWarnings("ALL")
public abstract class ItemLayouts {

    /*
     * layout: imgly_widget_tab_bar
     */
    public static int tab_bar = R.layout.imgly_widget_tab_bar;
}
