package transform;

import ly.img.android.R;

/**
 * Styleable attributes of the crop aspect and crop mask views.
 */
@SuppressWarnings("ALL")
public abstract class CropViewStyleable {

    /*
     * styleable: ImglyCropView
     */
    public static int[] attrs = R.styleable.ImglyCropView;

    /*
     * styleable: ImglyCropView_imgly_strokeColor
     */
    public static int strokeColor = R.styleable.ImglyCropView_imgly_strokeColor;

    /*
     * styleable: ImglyCropView_imgly_fillColor
     */
    public static int fillColor = R.styleable.ImglyCropView_imgly_fillColor;
}
