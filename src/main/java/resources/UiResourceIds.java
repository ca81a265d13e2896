package resources;

import ly.img.android.R;

/**
 * View ids of the editor screen.
 */
@SuppressWarnings("ALL")
public abstract class UiResourceIds {

    /*
     * id: imgly_editor_root
     */
    public static int ROOT_ID = R.id.imgly_editor_root;
}
