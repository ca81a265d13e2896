package ly.img.android.pesdk.backend.sticker_smart;

/**
 * String resource ids of the smart sticker module.
 */
@SuppressWarnings("ALL")
public abstract class StickerSmartStringResources {

    /*
     * string: imgly_smart_sticker
     */
    @SuppressWarnings("WeakerAccess")
    public static int labelResource = R.string.imgly_smart_sticker;
}
