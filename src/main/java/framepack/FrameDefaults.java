package framepack;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class FrameDefaults {

    /*
     * string: imgly_frame_none_label
     */
    public static int frameNoneTitle = ly.img.android.R.string.imgly_frame_none_label;
}
