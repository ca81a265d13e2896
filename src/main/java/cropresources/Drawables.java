package cropresources;

import ly.img.android.R;

/**
 * Drawable resource ids of the crop aspects.
 */
@SuppressWarnings("ALL")
public abstract class Drawables {

    /*
     * drawable: imgly_icon_crop_free
     */
    public static int cropFreeIcon = R.drawable.imgly_icon_crop_free;
}
