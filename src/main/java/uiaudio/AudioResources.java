package uiaudio;

import ly.img.android.R;

/**
 * String resource id of the audio tool's menu entry.
 */
@SuppressWarnings("ALL")
public abstract class AudioResources {

    /*
     * string: imgly_tool_label_audio
     */
    public static int audio_tool_label = R.string.imgly_tool_label_audio;
}
