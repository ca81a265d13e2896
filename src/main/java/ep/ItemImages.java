package ep;

import ly.img.android.R;

/**
 * Drawable resource ids of the audio items, the audio library entries and the audio play window.
 */
@SuppressWarnings("ALL")
public abstract class ItemImages {

    /*
     * drawable: imgly_default_thumbnail
     */
    public static int defaultIcon = R.drawable.imgly_default_thumbnail;

    /*
     * drawable: imgly_selection_handle_left
     */
    public static int selectionHandleLeft = R.drawable.imgly_selection_handle_left;

    /*
     * drawable: imgly_selection_handle_right
     */
    public static int selectionHandleRight = R.drawable.imgly_selection_handle_right;
}
