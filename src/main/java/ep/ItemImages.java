package ep;

import ly.img.android.R;

/**
 * Drawable resource ids of the audio library entries.
 */
@SuppressWarnings("ALL")
public abstract class ItemImages {

    /*
     * drawable: imgly_default_thumbnail
     */
    public static int defaultIcon = R.drawable.imgly_default_thumbnail;
}
