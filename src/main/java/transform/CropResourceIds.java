package transform;

import ly.img.android.R;

/**
 * View ids of the crop aspect and crop mask entries.
 */
@SuppressWarnings("ALL")
public abstract class CropResourceIds {

    /*
     * id: contentHolder
     */
    public static int contentHolder = R.id.contentHolder;

    /*
     * id: label
     */
    public static int label = R.id.label;

    /*
     * id: image
     */
    public static int image = R.id.image;

    /*
     * id: icon
     */
    public static int icon = R.id.icon;

    /*
     * id: aspectImage
     */
    public static int aspectImage = R.id.aspectImage;
}
