package trimui;

import ly.img.android.R;

/**
 * Theme attribute ids the trim panels set on their TrimSlider.
 */
@SuppressWarnings("ALL")
public abstract class ThemeKeys {

    /*
     * attr: imgly_trimSliderEnabled
     */
    public static int trimSliderEnabled = R.attr.imgly_trimSliderEnabled;
}
