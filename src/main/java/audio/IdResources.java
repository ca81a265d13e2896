package audio;

import ly.img.android.R;

/**
 * View ids of the audio track entry.
 */
@SuppressWarnings("ALL")
public abstract class IdResources {

    /*
     * id: image
     */
    public static int imageView = R.id.image;

    /*
     * id: label
     */
    public static int labelView = R.id.label;

    /*
     * id: artist
     */
    public static int artistView = R.id.artist;

    /*
     * id: duration
     */
    public static int durationView = R.id.duration;

    /*
     * id: playPauseIcon
     */
    public static int playPauseIcon = R.id.playPauseIcon;

    /*
     * id: contentHolder
     */
    public static int contentHolder = R.id.contentHolder;
}
