package adjustments;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class AdjustmentLabel {

    /*
     * string: imgly_adjustment_reset_label
     */
    public static int reset = ly.img.android.R.string.imgly_adjustment_reset_label;

    /*
     * string: imgly_adjustment_blacks_label
     */
    public static int blacks = ly.img.android.R.string.imgly_adjustment_blacks_label;

    /*
     * string: imgly_adjustment_brightness_label
     */
    public static int brightness = ly.img.android.R.string.imgly_adjustment_brightness_label;

    /*
     * string: imgly_adjustment_clarity_label
     */
    public static int clarity = ly.img.android.R.string.imgly_adjustment_clarity_label;

    /*
     * string: imgly_adjustment_contrast_label
     */
    public static int contrast = ly.img.android.R.string.imgly_adjustment_contrast_label;

    /*
     * string: imgly_adjustment_exposure_label
     */
    public static int exposure = ly.img.android.R.string.imgly_adjustment_exposure_label;

    /*
     * string: imgly_adjustment_gamma_label
     */
    public static int gamma = ly.img.android.R.string.imgly_adjustment_gamma_label;

    /*
     * string: imgly_adjustment_highlights_label
     */
    public static int highlights = ly.img.android.R.string.imgly_adjustment_highlights_label;

    /*
     * string: imgly_adjustment_saturation_label
     */
    public static int saturation = ly.img.android.R.string.imgly_adjustment_saturation_label;

    /*
     * string: imgly_adjustment_shadows_label
     */
    public static int shadows = ly.img.android.R.string.imgly_adjustment_shadows_label;

    /*
     * string: imgly_adjustment_sharpness_label
     */
    public static int sharpness = ly.img.android.R.string.imgly_adjustment_sharpness_label;

    /*
     * string: imgly_adjustment_temperature_label
     */
    public static int temperature = ly.img.android.R.string.imgly_adjustment_temperature_label;

    /*
     * string: imgly_adjustment_whites_label
     */
    public static int whites = ly.img.android.R.string.imgly_adjustment_whites_label;
}
