package ly.img.android;

/**
 * Drawable resource ids of the editor's default images.
 */
@SuppressWarnings("ALL")
public abstract class DefaultImageResources {

    /*
     * drawable: imgly_empty
     */
    @SuppressWarnings("WeakerAccess")
    public static int empty = R.drawable.imgly_empty;

    /*
     * drawable: imgly_default_thumbnail
     */
    @SuppressWarnings("WeakerAccess")
    public static int DEFAULT_THUMBNAIL = R.drawable.imgly_default_thumbnail;
}
