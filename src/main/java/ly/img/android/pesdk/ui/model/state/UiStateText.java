package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class UiStateText extends ImglyState {
    /**
     * Set in attachToStateHandler. The getters read it whenever a field is still null, so calling
     * them before attaching throws NullPointerException.
     */
    private UiConfigText config2 = null;
    private String text = null;
    private Integer fillColor = null;
    private Integer strokeColor = null;
    private Paint.Align align = null;

    public Paint.Align getAlign() {
        // Lazy default: it is taken from the config on first read, and again after a null has been
        // set.
        if (align == null) {
            align = config2.getDefaultTextAlignment();
        }
        return align;
    }

    public String getText() {
        if (text == null) {
            text = config2.getDefaultFontId();
        }
        return text;
    }

    public int getStrokeColor() {
        if (strokeColor == null) {
            // The boxed value is unboxed on return, so a null coming from the config throws here.
            strokeColor = config2.resolveDefaultTextBackgroundColor();
        }
        return strokeColor;
    }

    public int getFillColor() {
        if (fillColor == null) {
            fillColor = config2.resolveDefaultTextColor();
        }
        return fillColor;
    }

    public UiStateText setText(String text) {
        this.text = text;
        return this;
    }

    public UiStateText setAlign(Paint.Align align) {
        this.align = align;
        return this;
    }

    /**
     * Passing null makes the next getStrokeColor() read the config default again.
     */
    public UiStateText setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    /**
     * Passing null makes the next getFillColor() read the config default again.
     */
    public UiStateText setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    @Override
    protected void attachToStateHandler(StateHandler stateHandler) {
        config2 = stateHandler.getSettings(UiConfigText.class);
    }
}
