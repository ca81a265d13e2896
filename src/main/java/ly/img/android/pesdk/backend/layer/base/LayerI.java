package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import ly.img.android.pesdk.utils.MotionEvent2;

/**
 * A layer of the editor canvas, as its settings and the canvas view see it.
 */
public interface LayerI {

    /**
     * The layer joins the canvas; false while it can not be shown yet.
     */
    boolean onAttached();

    void onDetached();

    /**
     * The canvas (stage) got this size in pixels.
     */
    void onSizeChanged(int width, int height);

    /**
     * The layer's settings became the selected ones.
     */
    void onActivated();

    void onDeactivated();

    /**
     * True if a tap at the event's position selects this layer.
     */
    boolean doRespondOnClick(MotionEvent2 event);

    /**
     * A touch event for the selected layer, positions in image coordinates.
     */
    void onMotionEvent(MotionEvent2 event);

    boolean isSelectable();

    /**
     * True if the layer's coordinates are relative to the crop, false if to the whole image.
     */
    boolean isRelativeToCrop();

    /**
     * The image's rect in image coordinates.
     */
    void setImageRect(Rect rect);
}
