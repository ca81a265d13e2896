package resids;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class NoneIcons {

    /*
     * drawable: imgly_icon_frame_none
     */
    public static int frameNone = ly.img.android.R.drawable.imgly_icon_frame_none;
}
