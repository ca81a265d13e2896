package ly.img.android;

/**
 * String resource ids of the video library tool.
 */
@SuppressWarnings("ALL")
public abstract class StringResources {

    /*
     * string: imgly_video_library_error_no_picker
     */
    @SuppressWarnings("WeakerAccess")
    public static int errorNoVideoPicker = R.string.imgly_video_library_error_no_picker;

    /*
     * string: imgly_video_library_error_not_a_video
     */
    @SuppressWarnings("WeakerAccess")
    public static int errorNotAVideo = R.string.imgly_video_library_error_not_a_video;
}
