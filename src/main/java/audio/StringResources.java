package audio;

import ly.img.android.R;

/**
 * String resource ids of the audio track entry.
 */
@SuppressWarnings("ALL")
public abstract class StringResources {

    /*
     * string: imgly_audio_duration_format
     */
    public static int durationFormat = R.string.imgly_audio_duration_format;
}
