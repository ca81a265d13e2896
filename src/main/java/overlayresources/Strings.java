package overlayresources;

import ly.img.android.R;

/**
 * String resource ids of the overlay blend modes.
 */
@SuppressWarnings("ALL")
public abstract class Strings {

    /*
     * string: imgly_blend_mode_normal
     */
    public static int blendNormal = R.string.imgly_blend_mode_normal;

    /*
     * string: imgly_blend_mode_multiply
     */
    public static int blendMultiply = R.string.imgly_blend_mode_multiply;

    /*
     * string: imgly_blend_mode_overlay
     */
    public static int blendOverlay = R.string.imgly_blend_mode_overlay;

    /*
     * string: imgly_blend_mode_screen
     */
    public static int blendScreen = R.string.imgly_blend_mode_screen;

    /*
     * string: imgly_blend_mode_lighten
     */
    public static int blendLighten = R.string.imgly_blend_mode_lighten;

    /*
     * string: imgly_blend_mode_soft_light
     */
    public static int blendSoftLight = R.string.imgly_blend_mode_soft_light;

    /*
     * string: imgly_blend_mode_hard_light
     */
    public static int blendHardLight = R.string.imgly_blend_mode_hard_light;

    /*
     * string: imgly_blend_mode_darken
     */
    public static int blendDarken = R.string.imgly_blend_mode_darken;

    /*
     * string: imgly_blend_mode_color_burn
     */
    public static int blendColorBurn = R.string.imgly_blend_mode_color_burn;
}
