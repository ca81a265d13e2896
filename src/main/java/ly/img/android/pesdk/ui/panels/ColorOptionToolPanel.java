package ly.img.android.pesdk.ui.panels;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ly.img.android.R;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterEvent;
import ly.img.android.pesdk.ui.adapter.AssetListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;

/**
 * A tool that sets one colour from a list of colours: the list shows {@link #getColorList()}
 * with the current colour selected; choosing an entry sets its colour.
 */
public abstract class ColorOptionToolPanel extends AbstractToolPanel implements AssetListAdapter.AssetListListener {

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
  protected void onAttached(Context context, View panelView) {
    super.onAttached(context, panelView);
    RecyclerView listView = panelView.findViewById(R.id.imgly_color_list);
    listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    AssetListAdapter adapter = new AssetListAdapter();
    List<?> colors = getColorList();
    adapter.setData(colors);
    for (Object entry : colors) {
      if (entry instanceof ColorItem && ((ColorItem) entry).getColor() != null && ((ColorItem) entry).getColor().getColor() == getColor()) {
        adapter.setSelection((ColorItem) entry);
        break;
      }
    }
    adapter.setListener(this);
    listView.setAdapter(adapter);
  }

  @Override
  public void onItemClick(AdapterEvent item) {
    if (item instanceof ColorItem && ((ColorItem) item).getColor() != null) {
      setColor(((ColorItem) item).getColor().getColor());
    }
  }

  @Override
  protected void onDetached() {
  }
}
