/*
 * Keeps the text-design tool's layout id and colour, each filled from UiConfigTextDesign defaults
 * on first read while unset and then cached. attachToStateHandler supplies that config and must
 * run before a getter meets a null field. Setting either value to null makes the next read fetch
 * the default again, and setters return this for chaining.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class UiStateTextDesign extends ImglyState {

    private UiConfigTextDesign config = null;
    private String layoutId = null;
    private Integer color = null;

    public String getLayoutId() {
        if (layoutId == null) {
            layoutId = config.getDefaultLayoutId();
        }
        return layoutId;
    }

    public int getColor() {
        if (color == null) {
            color = config.getDefaultTextColor();
        }
        return color;
    }

    public UiStateTextDesign setLayoutId(String layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public UiStateTextDesign setColor(Integer color) {
        this.color = color;
        return this;
    }

    @Override
    protected void attachToStateHandler(StateHandler stateHandler) {
        config = stateHandler.getSettings(UiConfigTextDesign.class);
    }
}
