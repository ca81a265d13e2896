package audio;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class AudioTitles {

    /*
     * string: imgly_tool_audio_title
     */
    public static int TOOL_TITLE = ly.img.android.R.string.imgly_tool_audio_title;
}
