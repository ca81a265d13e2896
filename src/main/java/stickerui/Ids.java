package stickerui;

import ly.img.android.R;

/**
 * View ids of the sticker tool's layout.
 */
@SuppressWarnings("ALL")
public abstract class Ids {
    /*
     * id: imgly_sticker_grid
     */
    @SuppressWarnings("WeakerAccess")
    public static int gridView = R.id.imgly_sticker_grid;

    /*
     * id: imgly_sticker_expand_view
     */
    @SuppressWarnings("WeakerAccess")
    public static int expandView = R.id.imgly_sticker_expand_view;

    /*
     * id: imgly_custom_sticker_container
     */
    @SuppressWarnings("WeakerAccess")
    public static int customStickersContainer = R.id.imgly_custom_sticker_container;
}
