package videoresources;

import ly.img.android.R;

/**
 * Drawable resource ids of the video library entries.
 */
@SuppressWarnings("ALL")
public abstract class Drawables {

    /*
     * drawable: imgly_default_thumbnail
     */
    public static int DEFAULT = R.drawable.imgly_default_thumbnail;
}
