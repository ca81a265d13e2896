/*
 * Holds the text tool's current font, alignment, fill colour and background colour, each null
 * until set or first read. A getter that finds null fills the field from the UiConfigText defaults
 * and keeps that value, so config changes made later do not reach a field already read. The config
 * comes from the state handler in attachToStateHandler, which must run before any getter reads an
 * unset field.
 */
package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class UiStateText extends ImglyState {
    private UiConfigText config = null;
    private String fontId = null;
    private Integer fillColor = null;
    private Integer backgroundColor = null;
    private Paint.Align align = null;

    public Paint.Align getAlign() {
        if (align == null) {
            align = config.getDefaultTextAlignment();
        }
        return align;
    }

    public String getFontId() {
        if (fontId == null) {
            fontId = config.getDefaultFontId();
        }
        return fontId;
    }

    /**
     * The field is a boxed Integer so null can mean unset; the resolved default is stored and
     * unboxed to int on return.
     */
    public int getBackgroundColor() {
        if (backgroundColor == null) {
            backgroundColor = config.resolveDefaultTextBackgroundColor();
        }
        return backgroundColor;
    }

    public int getFillColor() {
        if (fillColor == null) {
            fillColor = config.resolveDefaultTextColor();
        }
        return fillColor;
    }

    /**
     * Setters return this so calls can be chained; passing null clears the override, and the next
     * getFontId reads the config default again.
     */
    public UiStateText setFontId(String fontId) {
        this.fontId = fontId;
        return this;
    }

    public UiStateText setAlign(Paint.Align align) {
        this.align = align;
        return this;
    }

    /**
     * Passing null makes the next getBackgroundColor() read the config default again.
     */
    public UiStateText setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public UiStateText setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    @Override
    protected void attachToStateHandler(StateHandler stateHandler) {
        // Stores the config every lazy getter falls back on.
        config = stateHandler.getSettings(UiConfigText.class);
    }
}
