package uiresources;

import ly.img.android.R;

/**
 * Drawable resource ids of the brush options.
 */
@SuppressWarnings("ALL")
public abstract class IconIds {

    /*
     * drawable: imgly_icon_brush_size
     */
    public static int selection = R.drawable.imgly_icon_brush_size;
}
