package theme;

import ly.img.android.R;

/**
 * Theme attribute ids of the trim slider's drawn parts, the keys of TrimSlider.themeReader.
 */
@SuppressWarnings("ALL")
public abstract class ThemeKeys {

    /*
     * attr: imgly_trimShowLimits
     */
    public static int showLimits = R.attr.imgly_trimShowLimits;

    /*
     * attr: imgly_trimShowSeekThumb
     */
    public static int showSeekThumb = R.attr.imgly_trimShowSeekThumb;

    /*
     * attr: imgly_trimShowTrimThumbs
     */
    public static int showTrimThumbs = R.attr.imgly_trimShowTrimThumbs;

    /*
     * attr: imgly_trimShowFrames
     */
    public static int showFrames = R.attr.imgly_trimShowFrames;
}
