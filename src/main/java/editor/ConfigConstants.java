package editor;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ConfigConstants {

    /*
     * drawable: imgly_icon_tool_adjust
     */
    public static int TOOL_ICON_ADJUST = ly.img.android.R.drawable.imgly_icon_tool_adjust;

    /*
     * drawable: imgly_icon_tool_filter
     */
    public static int TOOL_ICON_FILTER = ly.img.android.R.drawable.imgly_icon_tool_filter;

    /*
     * drawable: imgly_icon_tool_transform
     */
    public static int TOOL_ICON_TRANSFORM = ly.img.android.R.drawable.imgly_icon_tool_transform;

    /*
     * drawable: imgly_icon_tool_focus
     */
    public static int TOOL_ICON_FOCUS = ly.img.android.R.drawable.imgly_icon_tool_focus;

    /*
     * drawable: imgly_icon_tool_frame
     */
    public static int TOOL_ICON_FRAME = ly.img.android.R.drawable.imgly_icon_tool_frame;

    /*
     * drawable: imgly_icon_tool_overlay
     */
    public static int TOOL_ICON_OVERLAY = ly.img.android.R.drawable.imgly_icon_tool_overlay;

    /*
     * drawable: imgly_icon_tool_brush
     */
    public static int TOOL_ICON_BRUSH = ly.img.android.R.drawable.imgly_icon_tool_brush;

    /*
     * drawable: imgly_icon_tool_sticker
     */
    public static int TOOL_ICON_STICKER = ly.img.android.R.drawable.imgly_icon_tool_sticker;

    /*
     * drawable: imgly_icon_tool_text
     */
    public static int TOOL_ICON_TEXT = ly.img.android.R.drawable.imgly_icon_tool_text;

    /*
     * drawable: imgly_icon_tool_textdesign
     */
    public static int TOOL_ICON_TEXTDESIGN = ly.img.android.R.drawable.imgly_icon_tool_textdesign;

    /*
     * drawable: imgly_icon_tool_audio
     */
    public static int TOOL_ICON_AUDIO = ly.img.android.R.drawable.imgly_icon_tool_audio;

    /*
     * drawable: imgly_icon_tool_trim
     */
    public static int TOOL_ICON_TRIM = ly.img.android.R.drawable.imgly_icon_tool_trim;

    /*
     * drawable: imgly_icon_tool_composition
     */
    public static int TOOL_ICON_COMPOSITION = ly.img.android.R.drawable.imgly_icon_tool_composition;

    /*
     * drawable: imgly_icon_undo
     */
    public static int TOOL_ICON_UNDO = ly.img.android.R.drawable.imgly_icon_undo;

    /*
     * drawable: imgly_icon_redo
     */
    public static int TOOL_ICON_REDO = ly.img.android.R.drawable.imgly_icon_redo;

    /*
     * drawable: imgly_icon_bgremoval
     */
    public static int MAIN_CANVAS_REMOVE_BACKGROUND = ly.img.android.R.drawable.imgly_icon_bgremoval;

    /*
     * drawable: imgly_icon_mute_unmute
     */
    public static int MAIN_CANVAS_AUDIO_ON_OFF = ly.img.android.R.drawable.imgly_icon_mute_unmute;

    /*
     * drawable: imgly_icon_play_pause_option
     */
    public static int MAIN_CANVAS_PLAY = ly.img.android.R.drawable.imgly_icon_play_pause_option;
}
