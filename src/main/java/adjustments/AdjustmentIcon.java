package adjustments;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class AdjustmentIcon {

    /*
     * drawable: imgly_icon_option_blacks
     */
    public static int blacks = ly.img.android.R.drawable.imgly_icon_option_blacks;

    /*
     * drawable: imgly_icon_option_brightness
     */
    public static int brightness = ly.img.android.R.drawable.imgly_icon_option_brightness;

    /*
     * drawable: imgly_icon_option_clarity
     */
    public static int clarity = ly.img.android.R.drawable.imgly_icon_option_clarity;

    /*
     * drawable: imgly_icon_option_contrast
     */
    public static int contrast = ly.img.android.R.drawable.imgly_icon_option_contrast;

    /*
     * drawable: imgly_icon_option_exposure
     */
    public static int exposure = ly.img.android.R.drawable.imgly_icon_option_exposure;

    /*
     * drawable: imgly_icon_option_gamma
     */
    public static int gamma = ly.img.android.R.drawable.imgly_icon_option_gamma;

    /*
     * drawable: imgly_icon_option_highlights
     */
    public static int highlights = ly.img.android.R.drawable.imgly_icon_option_highlights;

    /*
     * drawable: imgly_icon_option_saturation
     */
    public static int saturation = ly.img.android.R.drawable.imgly_icon_option_saturation;

    /*
     * drawable: imgly_icon_option_shadows
     */
    public static int shadows = ly.img.android.R.drawable.imgly_icon_option_shadows;

    /*
     * drawable: imgly_icon_option_sharpness
     */
    public static int sharpness = ly.img.android.R.drawable.imgly_icon_option_sharpness;

    /*
     * drawable: imgly_icon_option_temperature
     */
    public static int temperature = ly.img.android.R.drawable.imgly_icon_option_temperature;

    /*
     * drawable: imgly_icon_option_whites
     */
    public static int whites = ly.img.android.R.drawable.imgly_icon_option_whites;
}
