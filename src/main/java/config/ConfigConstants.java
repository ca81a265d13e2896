package config;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class ConfigConstants {

    /*
     * drawable: imgly_icon_reset
     */
    public static int resetIcon = ly.img.android.R.drawable.imgly_icon_reset;
}
