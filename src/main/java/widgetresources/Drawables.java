package widgetresources;

import ly.img.android.R;

/**
 * Drawable resource ids of the camera screen's buttons.
 */
@SuppressWarnings("ALL")
public abstract class Drawables {

    /*
     * drawable: imgly_button_shutter (an animation list)
     */
    public static int SHUTTER_BACKGROUND = R.drawable.imgly_button_shutter;

    /*
     * drawable: imgly_button_expand
     */
    public static int EXPAND_TOGGLE_BACKGROUND = R.drawable.imgly_button_expand;
}
