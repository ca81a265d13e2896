package resources;

import ly.img.android.R;

/**
 * Layout resource ids of the editor screen.
 */
@SuppressWarnings("ALL")
public abstract class Layouts {

    /*
     * layout: imgly_activity_editor
     */
    public static int imgly_activity_editor = R.layout.imgly_activity_editor;
}
