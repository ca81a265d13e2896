package res;

import ly.img.android.R;

/**
 * Strings of the audio overlay options panel.
 */
@SuppressWarnings("ALL")
public abstract class StringResources {

    /*
     * string: imgly_audio_volume_both
     */
    public static int sliderLabelCenter = R.string.imgly_audio_volume_both;

    /*
     * string: imgly_audio_volume_video
     */
    public static int sliderLabelNegative = R.string.imgly_audio_volume_video;

    /*
     * string: imgly_audio_volume_track
     */
    public static int sliderLabelPositive = R.string.imgly_audio_volume_track;

    /*
     * string: imgly_audio_title_with_artist
     */
    public static int titleWithArtist = R.string.imgly_audio_title_with_artist;
}
