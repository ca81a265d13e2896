package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ly.img.android.R;
import ly.img.android.pesdk.backend.layer.ColorPipetteLayer;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterEvent;
import ly.img.android.pesdk.ui.adapter.AssetListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/**
 * A tool that sets one colour from a list of colours. The head entry of the list starts the colour
 * pipette: each colour it picks from the image becomes the tool's colour.
 */
public abstract class ColorOptionToolPanel extends AbstractToolPanel implements AssetListAdapter.AssetListListener {

  private AssetListAdapter colorAdapter;
  private ColorPipetteLayer pipette;
  private final StateHandler.StateListener pipetteListener = (event, silent) ->
      setColor(getStateHandler().getStateModel(ColorPipetteState.class).getPipetteColor());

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

  /** Shows {@link #getColorList()} in the colour list, the entry of the current colour selected. */
  @Override
  protected void onAttached(Context context, View panelView) {
    super.onAttached(context, panelView);
    RecyclerView list = panelView.findViewById(R.id.imgly_color_list);
    colorAdapter = new AssetListAdapter();
    colorAdapter.setData(getColorList());
    colorAdapter.setSelectedIndex(indexOfColor(getColor()));
    colorAdapter.setListener(this);
    list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    list.setAdapter(colorAdapter);
  }

  private int indexOfColor(int color) {
    List<?> colors = getColorList();
    for (int i = 0; i < colors.size(); i++) {
      Object item = colors.get(i);
      if (item instanceof ColorItem && ((ColorItem) item).getColor() != null && ((ColorItem) item).getColor().getColor() == color) {
        return i;
      }
    }
    return -1;
  }

  /** A colour entry sets its colour, the head entry starts the pipette. */
  @Override
  public void onItemClick(AdapterEvent item) {
    if (item instanceof ColorHeaderItem) {
      startPipette();
    } else if (item instanceof ColorItem && ((ColorItem) item).getColor() != null) {
      stopPipette();
      setColor(((ColorItem) item).getColor().getColor());
    }
  }

  /** Puts the pipette on the stage (at its centre the first time) and takes the colours it picks. */
  private void startPipette() {
    if (pipette == null) {
      pipette = new ColorPipetteLayer(getStateHandler());
      pipette.initializePosition(getStateHandler().getStateModel(EditorShowState.class));
      getStateHandler().addEventCallback(pipetteListener, "ColorPipetteState.COLOR");
    }
  }

  private void stopPipette() {
    if (pipette != null) {
      getStateHandler().removeEventCallback(pipetteListener);
      pipette = null;
    }
  }

  @Override
  protected int onBeforeDetach(View panelView, boolean revertChanges) {
    stopPipette();
    return super.onBeforeDetach(panelView, revertChanges);
  }

  @Override
  protected void onDetached() {
  }
}
