package ly.img.android.pesdk.ui.panels;

import java.util.List;

import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * A tool that sets one colour from a list of colours.
 */
public abstract class ColorOptionToolPanel extends AbstractToolPanel {

  public ColorOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
  }

  /** The colour the tool shows as chosen. */
  public abstract int getColor();

  /** Sets the chosen colour. */
  public abstract void setColor(int color);

  /** The colours to choose from. */
  protected abstract List<?> getColorList();

  @Override
  protected int getLayoutResource() {
    return R.layout.imgly_panel_tool_color_option;
  }

  @Override
  protected void onDetached() {
  }
}
