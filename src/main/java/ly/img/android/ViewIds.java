package ly.img.android;

/**
 * View ids of the editor.
 */
@SuppressWarnings("ALL")
public abstract class ViewIds {

    /*
     * id: imgly_layer_canvas
     */
    @SuppressWarnings("WeakerAccess")
    public static int LAYER_CANVAS = R.id.imgly_layer_canvas;
}
