package cropresources;

import ly.img.android.R;

/**
 * String resource ids of the crop aspects.
 */
@SuppressWarnings("ALL")
public abstract class Strings {

    /*
     * string: imgly_crop_label_free
     */
    public static int cropFreeLabel = R.string.imgly_crop_label_free;

    /*
     * string: imgly_crop_label_1_1
     */
    public static int crop1To1Label = R.string.imgly_crop_label_1_1;
}
