package uitheme;

import ly.img.android.R;

/**
 * Theme attribute ids the sprite duration panel sets on its slider.
 */
@SuppressWarnings("ALL")
public abstract class ThemeKeys {

    /*
     * attr: imgly_spriteSlider
     */
    public static int spriteSliderFlag = R.attr.imgly_spriteSlider;
}
