package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class UiStateTextDesign extends ImglyState {

    /**
     * Set in attachToStateHandler. The getters need it whenever a field is still null.
     */
    private UiConfigTextDesign config3 = null;
    private String text = null;
    private Integer variant = null;

    public String getText() {
        // Lazy default: it is taken from the config on first read, and again after a null has been
        // set.
        if (text == null) {
            text = config3.getDefaultLayoutId();
        }
        return text;
    }

    public int getVariant() {
        if (variant == null) {
            variant = config3.getDefaultTextColor();
        }
        // Unboxed on return; a null coming from the config throws here.
        return variant;
    }

    public UiStateTextDesign setText(String text) {
        this.text = text;
        return this;
    }

    public UiStateTextDesign setVariant(Integer variant) {
        this.variant = variant;
        return this;
    }

    @Override
    protected void attachToStateHandler(StateHandler stateHandler) {
        config3 = stateHandler.getSettings(UiConfigTextDesign.class);
    }
}
