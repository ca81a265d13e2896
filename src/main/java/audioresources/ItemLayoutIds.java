package audioresources;

import ly.img.android.R;

/**
 * Layout of the audio gallery panel.
 */
@SuppressWarnings("ALL")
public abstract class ItemLayoutIds {

    /*
     * layout: imgly_panel_tool_audio_gallery
     */
    public static int panelAudioGallery = R.layout.imgly_panel_tool_audio_gallery;
}
