package yp;

import ly.img.android.R;

/**
 * Layout of the trim panel.
 */
@SuppressWarnings("ALL")
public abstract class LayoutIds {

    /*
     * layout: imgly_panel_tool_trim
     */
    public static int trimToolPanel = R.layout.imgly_panel_tool_trim;
}
