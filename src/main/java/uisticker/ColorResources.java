package uisticker;

import ly.img.android.R;

/**
 * String resource id of the sticker tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class ColorResources {

    /*
     * string: imgly_tool_label_sticker
     */
    public static int sticker_tool_label = R.string.imgly_tool_label_sticker;
}
