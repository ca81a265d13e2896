package res;

import ly.img.android.R;

/**
 * View ids of the audio overlay options panel.
 */
@SuppressWarnings("ALL")
public abstract class IdResources {

    /*
     * id: imgly_quick_option_list
     */
    public static int quickOptionList = R.id.imgly_quick_option_list;

    /*
     * id: imgly_audio_info_text
     */
    public static int infoText = R.id.imgly_audio_info_text;

    /*
     * id: imgly_audio_volume_slider
     */
    public static int volumeSlider = R.id.imgly_audio_volume_slider;
}
