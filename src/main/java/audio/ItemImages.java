package audio;

import ly.img.android.R;

/**
 * Drawable resource ids of the audio track entry.
 */
@SuppressWarnings("ALL")
public abstract class ItemImages {

    /*
     * drawable: imgly_default_thumbnail
     */
    public static int defaultCover = R.drawable.imgly_default_thumbnail;
}
