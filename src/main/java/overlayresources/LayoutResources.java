package overlayresources;

import ly.img.android.R;

/**
 * Layout resource ids of the overlay tool.
 */
@SuppressWarnings("ALL")
public abstract class LayoutResources {
    /*
     * layout: imgly_panel_tool_overlay
     */
    @SuppressWarnings("WeakerAccess")
    public static int toolPanel = R.layout.imgly_panel_tool_overlay;
}
