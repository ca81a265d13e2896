package qp;

import ly.img.android.R;

/**
 * Layout resource ids of the sticker options tool.
 */
@SuppressWarnings("ALL")
public abstract class PanelLayouts {
    /*
     * layout: imgly_panel_tool_sticker_options
     */
    @SuppressWarnings("WeakerAccess")
    public static int stickerOptionPanel = R.layout.imgly_panel_tool_sticker_options;
}
