package uibase;

/**
 * Drawable resource ids of the main menu's tools and quick options and of the frame tool's options.
 */
@SuppressWarnings("ALL")
public abstract class ConfigConstants {

    /*
     * drawable: imgly_icon_tool_width
     */
    public static int frame_option_3_icon = R.drawable.imgly_icon_tool_width;

    /*
     * drawable: imgly_icon_tool_opacity
     */
    public static int frame_option_4_icon = R.drawable.imgly_icon_tool_opacity;

    /*
     * drawable: imgly_icon_tool_replace
     */
    public static int frame_option_5_icon = R.drawable.imgly_icon_tool_replace;

    /*
     * drawable: imgly_icon_to_front
     */
    public static int imgly_icon_to_front = R.drawable.imgly_icon_to_front;

    /*
     * drawable: imgly_icon_bgremoval
     */
    public static int imgly_icon_bgremoval = R.drawable.imgly_icon_bgremoval;

    /*
     * drawable: imgly_icon_mute_unmute
     */
    public static int imgly_icon_mute_unmute = R.drawable.imgly_icon_mute_unmute;

    /*
     * drawable: imgly_icon_play_pause_option
     */
    public static int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;

    /*
     * drawable: imgly_icon_undo
     */
    public static int quick_option_0_icon = R.drawable.imgly_icon_undo;

    /*
     * drawable: imgly_icon_redo
     */
    public static int quick_option_1_icon = R.drawable.imgly_icon_redo;

    /*
     * drawable: imgly_icon_tool_composition
     */
    public static int composition_tool_icon = R.drawable.imgly_icon_tool_composition;

    /*
     * drawable: imgly_icon_tool_trim
     */
    public static int trim_tool_icon = R.drawable.imgly_icon_tool_trim;

    /*
     * drawable: imgly_icon_tool_audio
     */
    public static int audio_tool_icon = R.drawable.imgly_icon_tool_audio;

    /*
     * drawable: imgly_icon_tool_transform
     */
    public static int transform_tool_icon = R.drawable.imgly_icon_tool_transform;

    /*
     * drawable: imgly_icon_tool_filter
     */
    public static int filter_tool_icon = R.drawable.imgly_icon_tool_filter;

    /*
     * drawable: imgly_icon_tool_adjustment
     */
    public static int adjustment_tool_icon = R.drawable.imgly_icon_tool_adjustment;

    /*
     * drawable: imgly_icon_tool_focus
     */
    public static int focus_tool_icon = R.drawable.imgly_icon_tool_focus;

    /*
     * drawable: imgly_icon_tool_sticker
     */
    public static int sticker_tool_icon = R.drawable.imgly_icon_tool_sticker;

    /*
     * drawable: imgly_icon_tool_text
     */
    public static int text_tool_icon = R.drawable.imgly_icon_tool_text;

    /*
     * drawable: imgly_icon_tool_text_design
     */
    public static int text_design_tool_icon = R.drawable.imgly_icon_tool_text_design;

    /*
     * drawable: imgly_icon_tool_overlay
     */
    public static int overlay_tool_icon = R.drawable.imgly_icon_tool_overlay;

    /*
     * drawable: imgly_icon_tool_frame
     */
    public static int frame_tool_icon = R.drawable.imgly_icon_tool_frame;

    /*
     * drawable: imgly_icon_tool_brush
     */
    public static int brush_tool_icon = R.drawable.imgly_icon_tool_brush;
}
