package adjustmentresources;

import ly.img.android.R;

/**
 * Drawable resource ids of the adjustment sliders.
 */
@SuppressWarnings("ALL")
public abstract class Drawables {

    /*
     * drawable: imgly_icon_adjust_gamma
     */
    public static int sliderIcon3 = R.drawable.imgly_icon_adjust_gamma;

    /*
     * drawable: imgly_icon_adjust_clarity
     */
    public static int sliderIcon4 = R.drawable.imgly_icon_adjust_clarity;

    /*
     * drawable: imgly_icon_adjust_contrast
     */
    public static int sliderIcon5 = R.drawable.imgly_icon_adjust_contrast;

    /*
     * drawable: imgly_icon_adjust_saturation
     */
    public static int sliderIcon6 = R.drawable.imgly_icon_adjust_saturation;

    /*
     * drawable: imgly_icon_adjust_brightness
     */
    public static int sliderIcon7 = R.drawable.imgly_icon_adjust_brightness;

    /*
     * drawable: imgly_icon_adjust_temperature
     */
    public static int sliderIcon8 = R.drawable.imgly_icon_adjust_temperature;

    /*
     * drawable: imgly_icon_adjust_highlights
     */
    public static int sliderIcon9 = R.drawable.imgly_icon_adjust_highlights;

    /*
     * drawable: imgly_icon_adjust_exposure
     */
    public static int sliderIcon10 = R.drawable.imgly_icon_adjust_exposure;

    /*
     * drawable: imgly_icon_adjust_shadows
     */
    public static int sliderIcon11 = R.drawable.imgly_icon_adjust_shadows;

    /*
     * drawable: imgly_icon_adjust_blacks
     */
    public static int sliderIcon12 = R.drawable.imgly_icon_adjust_blacks;

    /*
     * drawable: imgly_icon_adjust_whites
     */
    public static int sliderIcon13 = R.drawable.imgly_icon_adjust_whites;

    /*
     * drawable: imgly_icon_adjust_sharpness
     */
    public static int sliderIcon15 = R.drawable.imgly_icon_adjust_sharpness;
}
