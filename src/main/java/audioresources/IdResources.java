package audioresources;

import ly.img.android.R;

/**
 * View ids of the audio gallery panel.
 */
@SuppressWarnings("ALL")
public abstract class IdResources {

    /*
     * id: imgly_audio_gallery_expand_view
     */
    public static int expandViewAudioGalleryToolPanel = R.id.imgly_audio_gallery_expand_view;

    /*
     * id: imgly_audio_song_list
     */
    public static int songList = R.id.imgly_audio_song_list;

    /*
     * id: imgly_audio_custom_container
     */
    public static int customAudioContainer = R.id.imgly_audio_custom_container;
}
