package res;

import ly.img.android.R;

/**
 * Layout of the audio overlay options panel.
 */
@SuppressWarnings("ALL")
public abstract class ItemLayoutIds {

    /*
     * layout: imgly_panel_tool_audio_overlay_options
     */
    public static int audioOverlayOptionsPanel = R.layout.imgly_panel_tool_audio_overlay_options;
}
