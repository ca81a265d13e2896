package ly.img.android.pesdk.backend.sticker_smart;

/**
 * Drawable resource ids of the smart sticker module.
 */
@SuppressWarnings("WeakerAccess")
public abstract class StickerSmartIconResources {

    /*
     * drawable: imgly_sticker_clock_white
     */
    @SuppressWarnings("WeakerAccess")
    public static int iconResource1 = R.drawable.imgly_sticker_clock_white;
    /*
     * drawable: imgly_sticker_smart_clock
     */
    @SuppressWarnings("WeakerAccess")
    public static int iconResource2 = R.drawable.imgly_sticker_smart_clock;
    /*
     * drawable: imgly_sticker_smart_clock_active
     */
    @SuppressWarnings("WeakerAccess")
    public static int iconResource3 = R.drawable.imgly_sticker_smart_clock_active;
    /*
     * drawable: imgly_sticker_smart_time
     */
    @SuppressWarnings("WeakerAccess")
    public static int iconResource4 = R.drawable.imgly_sticker_smart_time;
    /*
     * drawable: imgly_sticker_smart_time_active
     */
    @SuppressWarnings("WeakerAccess")
    public static int iconResource5 = R.drawable.imgly_sticker_smart_time_active;
}
