package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.activity.ImgLyContext;
import ly.img.android.pesdk.ui.adapter.AssetListAdapter;
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem;
import ly.img.android.pesdk.utils.PanelAnimatorListener;

/**
 * A tool of the editor: its view in the tool container and its settings. While the tool is open,
 * its settings ({@link #getHistorySettings()}) have a local history at {@link #getHistoryLevel()};
 * leaving it with accept saves them as a step of the editor history (level 0), leaving it with
 * cancel restores the values they had when the tool was opened.
 */
public abstract class AbstractToolPanel {

  /** The history level of the editor, where accepted tool changes are saved. */
  protected static final int EDITOR_HISTORY_LEVEL = 0;

  private final StateHandler stateHandler;
  private View toolView;
  private ViewGroup container;
  private ImgLyActivity activity;
  private Map<Class<?>, Object[]> startState = new HashMap<>();

  public AbstractToolPanel(StateHandler stateHandler) {
    this.stateHandler = stateHandler;
  }

  public StateHandler getStateHandler() {
    return stateHandler;
  }

  /** The panel's view while it is attached, else null. */
  public View getToolView() {
    return toolView;
  }

  public boolean isAttached() {
    return toolView != null;
  }

  /** The editor activity the panel is attached to, else null. */
  public EditorActivity getActivity() {
    return activity instanceof EditorActivity ? (EditorActivity) activity : null;
  }

  /** The fragment manager of the editor activity the panel is attached to, else null. */
  public FragmentManager getSupportFragmentManager() {
    return activity != null ? activity.getSupportFragmentManager() : null;
  }

  /** The layout of the panel's view. */
  protected abstract int getLayoutResource();

  /** The settings classes the tool changes; accept saves them, cancel restores them. */
  protected Class<?>[] getHistorySettings() {
    return new Class[0];
  }

  /** The level of the tool's local history (undo and redo inside the tool). */
  protected int getHistoryLevel() {
    return 1;
  }

  /** The feature the tool belongs to, or null if it belongs to none. */
  public Feature feature() {
    return null;
  }

  /** If the tool can be left with cancel, reverting its changes. */
  public boolean isCancelable() {
    return true;
  }

  /** If the tool can be left now. */
  public boolean canDetach() {
    return true;
  }

  /** Called instead of leaving, when {@link #canDetach()} refused. */
  public void onDetachPrevented(Boolean isCancel) {
  }

  /** Called when the open tool is chosen again. */
  public void refresh() {
  }

  protected Animator createShowAnimator(View panelView) {
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight() / 2f, 0f)
    );
    set.addListener(new PanelAnimatorListener(panelView));
    set.setDuration(300);
    return set;
  }

  protected Animator createExitAnimator(View panelView) {
    AnimatorSet set = new AnimatorSet();
    set.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.getHeight() / 2f)
    );
    set.addListener(new PanelAnimatorListener(panelView));
    set.setDuration(300);
    return set;
  }

  /** Called with the inflated view before it is added to the container. */
  protected void preAttach(Context context, View panelView) {
  }

  /** Called once the view is in the container. */
  protected void onAttached(Context context, View panelView) {
  }

  /**
   * Called when the tool is left, before its exit animation.
   *
   * @return the delay in ms before the exit animation starts
   */
  protected int onBeforeDetach(View panelView, boolean revertChanges) {
    return 0;
  }

  /** Called after the tool was taken from the menu stack. */
  public void onDetach() {
  }

  /** Called when the panel's view has left the container. */
  protected abstract void onDetached();

  /**
   * Inflates the panel's view into [container] (in the editor's themed context), starts the
   * tool's local history and shows the view.
   */
  public final void attach(ViewGroup container) {
    Context context = container.getContext();
    Context themed = context;
    for (Context c = context; c instanceof android.content.ContextWrapper; c = ((android.content.ContextWrapper) c).getBaseContext()) {
      if (c instanceof ImgLyContext) {
        themed = c;
        activity = ((ImgLyContext) c).getActivity();
        break;
      }
      if (c instanceof ImgLyActivity) {
        activity = (ImgLyActivity) c;
        themed = activity.getImgLyContext();
        break;
      }
    }
    this.container = container;
    View panelView = LayoutInflater.from(themed).inflate(getLayoutResource(), container, false);

    startState = dumpHistorySettings();
    Class<?>[] settings = getHistorySettings();
    if (settings.length > 0) {
      HistoryState history = stateHandler.getStateModel(HistoryState.class);
      if (getHistoryLevel() != EDITOR_HISTORY_LEVEL) {
        history.setTrackedClasses(getHistoryLevel(), settings);
      }
      // Settings no earlier step tracked join the editor history with their values before this tool.
      history.track(EDITOR_HISTORY_LEVEL, settings);
    }

    preAttach(themed, panelView);
    toolView = panelView;
    container.addView(panelView);
    onAttached(themed, panelView);
    // Its event table (generated.CallbackRegistry) reaches the panel while it is attached.
    stateHandler.register(this);
    createShowAnimator(panelView).start();
  }

  /**
   * Takes the panel's view out of the container after its exit animation. Without
   * [revertChanges] the tool's changes are saved in the editor history.
   */
  public final void detach(boolean revertChanges) {
    final View panelView = toolView;
    if (panelView == null) return;
    stateHandler.unregister(this);
    if (!revertChanges) {
      saveEndState();
    }
    int delay = onBeforeDetach(panelView, revertChanges);
    final ViewGroup parent = container;
    toolView = null;
    stateHandler.unregister(this);
    Animator exit = createExitAnimator(panelView);
    exit.setStartDelay(delay);
    exit.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        parent.removeView(panelView);
        onDetached();
      }
    });
    exit.start();
  }

  /** Gives the tool's settings back the values they had when the tool was opened. */
  public final void revertChanges() {
    for (Map.Entry<Class<?>, Object[]> entry : startState.entrySet()) {
      ImglySettings settings = settingsOf(entry.getKey());
      if (settings != null) {
        settings.restoreValues(entry.getValue());
      }
    }
  }

  /** Saves the current values as a step of the tool's local history. */
  protected void saveLocalState() {
    stateHandler.getStateModel(HistoryState.class).commitChange(getHistoryLevel(), getHistorySettings());
  }

  /** Saves the current values as a step of the editor history, if they changed since the last one. */
  protected void saveEndState() {
    Map<Class<?>, Object[]> now = dumpHistorySettings();
    if (!sameValues(now, startState)) {
      stateHandler.getStateModel(HistoryState.class).commitChange(EDITOR_HISTORY_LEVEL, getHistorySettings());
      startState = now;
    }
  }

  protected void undoLocalState() {
    stateHandler.getStateModel(HistoryState.class).undo(getHistoryLevel());
  }

  protected void redoLocalState() {
    stateHandler.getStateModel(HistoryState.class).redo(getHistoryLevel());
  }

  /**
   * Enables the undo and redo entries of {@code items} (by their types) while a step of this panel's
   * history is there to go to, and tells {@code adapter} (if the list shows yet).
   */
  protected void updateUndoRedoItems(List<?> items, int undoType, int redoType, HistoryState historyState, @Nullable AssetListAdapter adapter) {
    for (Object item : items) {
      if (item instanceof SelectableDrawableItem) {
        SelectableDrawableItem option = (SelectableDrawableItem) item;
        if (option.getType() == undoType || option.getType() == redoType) {
          option.setEnabled(option.getType() == undoType && historyState.canUndo(getHistoryLevel()) || option.getType() == redoType && historyState.canRedo(getHistoryLevel()));
          if (adapter != null) adapter.notifyItemChanged(option);
        }
      }
    }
  }

  /**
   * Tells the editor that the panel covers the stage from the screen position [top] down; a
   * negative value tells it that the panel covers none of it.
   */
  protected void updateStageOverlapping(int top) {
    EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
    if (top < 0) {
      showState.setStageBottomCut(-1);
    } else {
      int[] location = new int[2];
      View preview = showState.getPreviewView();
      if (preview != null) {
        preview.getLocationOnScreen(location);
      }
      showState.setStageBottomCut(location[1] + showState.getStageRect().bottom - top);
    }
  }

  @SuppressWarnings("unchecked")
  private ImglySettings settingsOf(Class<?> settingsClass) {
    StateModel model = stateHandler.getStateModel((Class<StateModel>) settingsClass);
    return model instanceof ImglySettings ? (ImglySettings) model : null;
  }

  private Map<Class<?>, Object[]> dumpHistorySettings() {
    Map<Class<?>, Object[]> dump = new HashMap<>();
    for (Class<?> settingsClass : getHistorySettings()) {
      ImglySettings settings = settingsOf(settingsClass);
      if (settings != null) {
        dump.put(settingsClass, settings.dumpValues());
      }
    }
    return dump;
  }

  private static boolean sameValues(Map<Class<?>, Object[]> a, Map<Class<?>, Object[]> b) {
    if (!a.keySet().equals(b.keySet())) return false;
    for (Map.Entry<Class<?>, Object[]> entry : a.entrySet()) {
      if (!Arrays.deepEquals(entry.getValue(), b.get(entry.getKey()))) return false;
    }
    return true;
  }
}
