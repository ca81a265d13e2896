package adjustmentresources;

import ly.img.android.R;

/**
 * String resource ids of the adjustment sliders.
 */
@SuppressWarnings("ALL")
public abstract class Strings {

    /*
     * string: imgly_adjustment_label_gamma
     */
    public static int sliderLabel3 = R.string.imgly_adjustment_label_gamma;

    /*
     * string: imgly_adjustment_label_clarity
     */
    public static int sliderLabel4 = R.string.imgly_adjustment_label_clarity;

    /*
     * string: imgly_adjustment_label_contrast
     */
    public static int sliderLabel5 = R.string.imgly_adjustment_label_contrast;

    /*
     * string: imgly_adjustment_label_saturation
     */
    public static int sliderLabel6 = R.string.imgly_adjustment_label_saturation;

    /*
     * string: imgly_adjustment_label_brightness
     */
    public static int sliderLabel7 = R.string.imgly_adjustment_label_brightness;

    /*
     * string: imgly_adjustment_label_temperature
     */
    public static int sliderLabel8 = R.string.imgly_adjustment_label_temperature;

    /*
     * string: imgly_adjustment_label_highlights
     */
    public static int sliderLabel9 = R.string.imgly_adjustment_label_highlights;

    /*
     * string: imgly_adjustment_label_exposure
     */
    public static int sliderLabel10 = R.string.imgly_adjustment_label_exposure;

    /*
     * string: imgly_adjustment_label_shadows
     */
    public static int sliderLabel11 = R.string.imgly_adjustment_label_shadows;

    /*
     * string: imgly_adjustment_label_blacks
     */
    public static int sliderLabel12 = R.string.imgly_adjustment_label_blacks;

    /*
     * string: imgly_adjustment_label_whites
     */
    public static int sliderLabel13 = R.string.imgly_adjustment_label_whites;

    /*
     * string: imgly_adjustment_label_reset
     */
    public static int sliderLabel14 = R.string.imgly_adjustment_label_reset;

    /*
     * string: imgly_adjustment_label_sharpness
     */
    public static int sliderLabel15 = R.string.imgly_adjustment_label_sharpness;
}
