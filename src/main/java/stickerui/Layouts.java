package stickerui;

import ly.img.android.R;

/**
 * Layout resource ids of the sticker tool.
 */
@SuppressWarnings("ALL")
public abstract class Layouts {
    /*
     * layout: imgly_panel_tool_sticker
     */
    @SuppressWarnings("WeakerAccess")
    public static int stickerToolPanel = R.layout.imgly_panel_tool_sticker;
}
