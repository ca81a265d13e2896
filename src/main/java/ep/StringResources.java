package ep;

import ly.img.android.R;

/**
 * String resource ids of the audio play window.
 */
@SuppressWarnings("ALL")
public abstract class StringResources {

    /*
     * string: imgly_audio_time_format
     */
    public static int timeFormat = R.string.imgly_audio_time_format;
}
