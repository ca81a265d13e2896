package mn;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class FilterResources {

    /*
     * drawable: imgly_filter_none_thumbnail
     */
    public static int FILTER_NONE_THUMBNAIL = ly.img.android.R.drawable.imgly_filter_none_thumbnail;
}
