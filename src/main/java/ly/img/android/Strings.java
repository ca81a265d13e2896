package ly.img.android;

/**
 * String resource ids of the sticker tool.
 */
@SuppressWarnings("ALL")
public abstract class Strings {

    /*
     * string: imgly_sticker_toast_image_only
     */
    @SuppressWarnings("WeakerAccess")
    public static int imageOnlyMessage = R.string.imgly_sticker_toast_image_only;

    /*
     * string: imgly_sticker_toast_no_gallery
     */
    @SuppressWarnings("WeakerAccess")
    public static int noGalleryMessage = R.string.imgly_sticker_toast_no_gallery;
}
