package resources;

import ly.img.android.R;

/**
 * String resource ids of the brush tool.
 */
@SuppressWarnings("ALL")
public abstract class Strings {

    /*
     * string: com_pesdk_brush_toast_quotaReached
     */
    public static int com_pesdk_brush_toast_quotaReached = R.string.com_pesdk_brush_toast_quotaReached;
}
