package editorui;

import ly.img.android.R;

/**
 * View ids shared by the editor's tool panels.
 */
@SuppressWarnings("ALL")
public abstract class UiResourceIds {
    /*
     * id: imgly_list_view
     */
    @SuppressWarnings("WeakerAccess")
    public static int horizontalList = R.id.imgly_list_view;
}
