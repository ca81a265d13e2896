package videoresources;

import ly.img.android.R;

/**
 * String resource ids of the video library entries.
 */
@SuppressWarnings("ALL")
public abstract class ItemNames {

    /*
     * string: imgly_add_video_clip
     */
    public static int ADD_VIDEO_CLIP = R.string.imgly_add_video_clip;
}
