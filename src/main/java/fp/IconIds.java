package fp;

/**
 * Resource ids the configuration reads.
 */
@SuppressWarnings("ALL")
public abstract class IconIds {

    /*
     * drawable: imgly_icon_size
     */
    public static int LY_IMG_PIXEL = ly.img.android.R.drawable.imgly_icon_size;
}
