/*
 * Editor panel that lists sticker categories in a horizontal list, shows either a sticker grid or
 * a custom-sticker fragment for the chosen category, and puts the picked sticker on the image.
 * Clicks arrive through onItemClick: a category fills the grid or attaches its fragment, an image
 * sticker goes through handleStickerItem, and a personal item opens an image picker. The picker
 * result, onStickerSelected and setMetadata all end in chooseSticker on the main thread.
 * chooseSticker either adds a new layer through attachSticker or rewrites the layer that was
 * selected when the panel attached. The selected category index is kept in UiStateSticker so
 * onAttached can reopen it, and the clickedOnSticker flag blocks repeated sticker taps until
 * something clears it.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import ly.img.android.AppContext;
import ly.img.android.MediaTypes;
import ly.img.android.Strings;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.adapter.AdapterEvent;
import ly.img.android.pesdk.ui.adapter.AssetListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateSticker;
import ly.img.android.pesdk.ui.panels.item.CustomStickerItem;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.PersonalStickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategory;
import ly.img.android.pesdk.ui.panels.item.DialogFragmentItem;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.PanelAnimatorListener;
import ly.img.android.pesdk.utils.ThreadUtils;

import editorui.UiResourceIds;
import stickerui.Ids;
import stickerui.Layouts;
import customsticker.CustomStickerFragment;
import customsticker.StickerSelectionListener;
import galleryintents.StickerIntents;

/**
 * Tool panel that lets the user pick stickers and add them to the image.
 */
@SuppressWarnings("WeakerAccess")
public class StickerToolPanel extends AbstractToolPanel implements AssetListAdapter.AssetListListener,
    DataSourceArrayList.AudioSelectionListener, StickerSelectionListener {

  public static final String TOOL_ID = "imgly_tool_sticker_selection";
  /**
   * Shared, mutable template: onAttached sets its data URI and MIME types on each attach, and
   * useGalleryUploadAction copies it before each launch, so every copy carries those values.
   */
  public static Intent STICKER_PICKER_INTENT = StickerIntents.create(false);
  private static final int LAYOUT = Layouts.stickerToolPanel;
  /**
   * Tag prefix for custom-sticker fragments; each one is tagged with this prefix plus its item id,
   * and release methods match it by substring.
   */
  private static final String CUSTOM_STICKERS_FRAGMENT_TAG = "CUSTOM_STICKERS_FRAGMENT_TAG";
  /**
   * Exact tag of the metadata dialog opened by handleStickerItem; findMetadataFragment looks it up
   * by this tag so it can be dismissed.
   */
  private static final String CUSTOM_METADATA_FRAGMENT_TAG = "CUSTOM_METADATA_FRAGMENT_TAG";
  private AssetConfig assetConfig;

  private AssetListAdapter categoryListAdapter;
  private AssetListAdapter gridAdapter;
  private HorizontalListView listView;
  private RecyclerView gridView;
  private DraggableExpandView expandView;
  private FragmentContainerView customStickersContainer;
  private LayerListSettings layerSettings;
  private UiStateSticker uiStateSticker;
  private UiConfigSticker uiConfigSticker;
  /**
   * Image-sticker layer that was selected when the panel attached, or null; when set,
   * chooseSticker swaps its sticker instead of adding a new layer.
   */
  private ImageStickerLayerSettings selectedSticker;

  //region LIFE_CYCLE
  @Keep
  public StickerToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    assetConfig = stateHandler.getSettings(AssetConfig.class);
    layerSettings = stateHandler.getSettings(LayerListSettings.class);
    uiConfigSticker = stateHandler.getSettings(UiConfigSticker.class);
    uiStateSticker = stateHandler.obtainSettings(UiStateSticker.class);
  }

  @Override
  protected void onDetached() {
    // Clears the tap guard so a later attach accepts sticker taps, and stops listening to the
    // sticker lists registered in onAttached.
    clickedOnSticker = false;
    uiConfigSticker.getStickerLists().removeChangeListener(this);
  }

  @Override
  protected int onBeforeDetach(@NonNull View view, boolean toolStack) {
    // Only when toolStack is true is the selected layer cleared, so the next attach captures no
    // selected sticker and picks add new layers.
    if (toolStack) {
      layerSettings.setSelectedLayer(null);
    }

    return super.onBeforeDetach(view, toolStack);
  }

  @Override
  public void onDetach() {
    // Live custom-sticker fragments are refreshed first, then all fragments whose tags contain
    // either tag are removed.
    notifyStickerFragments();
    releaseFragmentsWithTag(CUSTOM_STICKERS_FRAGMENT_TAG);
    releaseFragmentsWithTag(CUSTOM_METADATA_FRAGMENT_TAG);
  }

  @Override
  protected void onAttached(Context context, View root) {
    super.onAttached(context, root);

    // Leftover custom-sticker fragments are removed synchronously, so findStickerFragment finds
    // none and onItemClick creates fresh ones that receive this panel through setPanel; a leftover
    // metadata dialog is dismissed for the same reason.
    releaseFragmentsWithTag(CUSTOM_STICKERS_FRAGMENT_TAG);
    DialogFragment metadataFragment = findMetadataFragment();

    if (metadataFragment != null) {
      metadataFragment.dismissAllowingStateLoss();
    }

    // Mutates the shared static intent; every later picker launch copies these values.
    STICKER_PICKER_INTENT.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    STICKER_PICKER_INTENT.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});

    // Captured once per attach; until the next attach, picks rewrite this layer rather than adding
    // one.
    selectedSticker = findSelectedStickerSettings();

    gridView = root.findViewById(Ids.gridView);
    listView = root.findViewById(UiResourceIds.horizontalList);
    expandView = root.findViewById(Ids.expandView);
    customStickersContainer = root.findViewById(Ids.customStickersContainer);


    // The panel listens for removals so it can re-highlight the stored category; onDetached
    // removes this listener.
    DataSourceArrayList stickerLists = uiConfigSticker.getStickerLists();
    stickerLists.addChangeListener(this);

    if (listView != null) {
      categoryListAdapter = new AssetListAdapter();
      categoryListAdapter.setData(stickerLists);
      categoryListAdapter.setListener(this);
      listView.setAdapter(categoryListAdapter);
    }
    if (gridView != null) {
      gridAdapter = new AssetListAdapter();
      gridAdapter.setListener(this);
      gridView.setAdapter(gridAdapter);
    }

    // Starts from the stored category index; if that entry is neither a StickerCategory nor a
    // CustomStickerItem, the loop scans from index 0. E.g. stored index 3 holds a personal-sticker
    // item: the loop reads index 0, then 1, and stops at the first qualifying entry, and a null at
    // any step ends the scan.
    AdapterEvent nextStickerCat = categoryListAdapter.getItemAt(uiStateSticker.getSelectedCategory());

    int x = 0;
    while (nextStickerCat != null && !(nextStickerCat instanceof StickerCategory)
        && !(nextStickerCat instanceof CustomStickerItem) && x < categoryListAdapter.getItemCount()) {
      nextStickerCat = categoryListAdapter.getItemAt(x);
      x++;
    }

    // If no entry qualified, nothing is clicked or selected and the grid stays empty.
    if (nextStickerCat instanceof StickerCategory || nextStickerCat instanceof CustomStickerItem) {
      // Shown again as when it was chosen: its stickers fill the grid.
      categoryListAdapter.dispatchOnItemClick(nextStickerCat);
      categoryListAdapter.setSelection(nextStickerCat);
      listView.scrollEntityIntoView(nextStickerCat);
    }

  }
  //endregion

  //region METHODS

  private void resetExpandViewAfterGrid() {
    // Posted from onItemClick after the grid data or fragment has changed, so the expand view
    // collapses once the new content is in place.
    expandView.collapse();
  }

  private void resetExpandViewAfterCustom() {
    expandView.collapse();
  }
  //endregion

  //region HELPER

  private void onGalleryResult(int resultCode, Intent data) {
    // Non-OK results, such as a cancelled picker, are ignored without a message.
    if (resultCode == Activity.RESULT_OK) {
      // Only image URIs become stickers; any other media type shows a toast and adds nothing.
      if(MediaTypes.getType(data.getData()) == MediaTypes.IMAGE){
        ImageStickerAsset sticker = ImageStickerAsset.fromUri(data.getData());
        StateHandler stateHandler = getStateHandler();
        AssetConfig assetConfig = stateHandler.getSettings(AssetConfig.class);

        // Registered in AssetConfig so that item lookups through the asset map, as in
        // handleStickerItem, can resolve this sticker.
        assetConfig.addAsset(sticker);

        UiConfigSticker uiConfigSticker = stateHandler.getSettings(UiConfigSticker.class);

        uiConfigSticker.addImageStickerItem(ImageStickerItem.createFromAsset(sticker));

        // Choosing runs on the main thread through ChooseStickerTask, like the other pick paths
        // that end in chooseSticker.
        ThreadUtils.runOnMainThread(new ChooseStickerTask(this, sticker));
      } else {
        Toast.makeText(AppContext.getContext(), Strings.imageOnlyMessage, Toast.LENGTH_LONG).show();
      }
    }
  }

  private void handleStickerItem(ImageStickerItem item) {
    // Resolves the item's asset through the AssetConfig map; for dialog items this asset is the
    // category the dialog's metadata is applied to.
    ImageStickerAsset sticker = item.getData(assetConfig.getAssetMap(ImageStickerAsset.class));

    // Dialog items open a metadata dialog instead of choosing right away; setMetadata later builds
    // the final sticker from the stored category.
    if(item instanceof DialogFragmentItem) {
      Class<? extends DialogFragment> fragmentClass = ((DialogFragmentItem) item).getFragmentClass();
      try {
        // Stored before showing so setMetadata can read it when the dialog reports back.
        uiStateSticker.setCategory(sticker);
        fragmentClass.newInstance().show(getSupportFragmentManager(), CUSTOM_METADATA_FRAGMENT_TAG);
      } catch(Exception e) {
        e.printStackTrace();
        clickedOnSticker = false;
      }
    } else {
      // clickedOnSticker stays set after this call unless chooseSticker updates an existing layer;
      // otherwise it is cleared on detach or by ClickStateResetObserver.
      chooseSticker(sticker);
    }
  }

  /**
   * Calls refresh on every CustomStickerFragment the manager holds, whatever its tag; without a
   * fragment manager nothing happens.
   */
  private void notifyStickerFragments() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager == null) {
      return;
    }

    for(Fragment fragment : fragmentManager.getFragments()) {
      if(fragment instanceof CustomStickerFragment) {
        ((CustomStickerFragment) fragment).refresh();
      }
    }
  }

  /**
   * Detaches rather than removes every custom-sticker fragment except the given one (null excepts
   * none), so onItemClick can later reattach it; all detaches share one transaction, and none is
   * begun if nothing matches.
   */
  private void releaseOtherStickerFragments(Fragment exception) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager == null) {
      return;
    }

    FragmentTransaction transaction = null;
    for(Fragment fragment : fragmentManager.getFragments()) {
      String tag = fragment.getTag();
      // Substring matching catches every per-item tag built from the prefix; untagged fragments
      // are skipped.
      if(fragment == exception || tag == null || !tag.contains(CUSTOM_STICKERS_FRAGMENT_TAG)) {continue;}
      if(transaction == null) {transaction = fragmentManager.beginTransaction();}
      transaction.detach(fragment);
    }

    if(transaction != null) {
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * Removes every fragment whose tag contains tagPart in one transaction, committed synchronously
   * so the fragments are gone before the caller continues, as onAttached needs before its next
   * lookups.
   */
  private void releaseFragmentsWithTag(String tagPart) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager == null) {
      return;
    }

    FragmentTransaction transaction = null;
    for(Fragment fragment : fragmentManager.getFragments()) {
      String tag = fragment.getTag();
      if(tag == null || !tag.contains(tagPart)) {continue;}
      if(transaction == null) {transaction = fragmentManager.beginTransaction();}
      transaction.remove(fragment);
    }

    if(transaction != null) {
      transaction.commitNowAllowingStateLoss();
    }
  }

  /**
   * Returns the fragment under the metadata tag, cast to DialogFragment, or null when it is absent
   * or there is no fragment manager.
   */
  private DialogFragment findMetadataFragment() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager == null) {return null;}

    Fragment fragment = fragmentManager.findFragmentByTag(CUSTOM_METADATA_FRAGMENT_TAG);
    if (fragment != null) {
      return (DialogFragment) fragment;
    }

    return null;
  }

  /**
   * Looks up one item's fragment by exact tag: the prefix followed by the item id, the same tag
   * onItemClick adds it under.
   */
  private CustomStickerFragment findStickerFragment(String id) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager == null) {return null;}
    Fragment fragment = fragmentManager.findFragmentByTag(CUSTOM_STICKERS_FRAGMENT_TAG + id);
    if(fragment != null) {
      return (CustomStickerFragment) fragment;
    } else {
      return null;
    }
  }

  /**
   * Returns the selected layer only if it is an image-sticker layer; another layer type or no
   * selection gives null.
   */
  private ImageStickerLayerSettings findSelectedStickerSettings(){
    AbsLayerSettings layer = layerSettings.getSelectedLayer();

    if(layer instanceof ImageStickerLayerSettings){
      return (ImageStickerLayerSettings) layer;
    }

    return null;
  }

  /**
   * Called after a single removal: if the stored selected index equals the removed position, the
   * entry now at that index is redrawn and highlighted, e.g. removing 2 while 2 is stored
   * highlights whatever moved into index 2.
   */
  private void refreshCategoryAt(int pos) {
    if(uiStateSticker.getSelectedCategory() == pos) {
      categoryListAdapter.notifyItemChanged(pos);
      categoryListAdapter.setSelectedIndex(pos);
    }
  }

  /**
   * Same for a removed range, with end treated as exclusive: removing 1 to 4 while 3 is stored
   * re-highlights index 3, while a stored 4 is left alone.
   */
  private void refreshCategoriesInRange(int start, int end) {
    if(uiStateSticker.getSelectedCategory() >= start && uiStateSticker.getSelectedCategory() < end) {
      categoryListAdapter.notifyItemChanged(uiStateSticker.getSelectedCategory());
      categoryListAdapter.setSelectedIndex(uiStateSticker.getSelectedCategory());
    }
  }

  /**
   * Creates a new image-sticker layer from the asset through the state handler.
   */
  public void attachSticker(ImageStickerAsset data) {
    StateHandler stateHandler = getStateHandler();
    SpriteLayerSettings sticker = stateHandler.createSettings(
        ImageStickerLayerSettings.class,
        data
    );

    CanvasSettings canvasSettings = stateHandler.obtainSettings(CanvasSettings.class);
    // When adding layers is allowed the sticker is only appended and the panel stays open;
    // otherwise it is added with focus and the menu leaves this tool.
    if (canvasSettings.isAddLayerAllowed()) {
      layerSettings.addLayer(sticker);
    } else {
      layerSettings.addLayerAndFocus(sticker);

      UiStateMenu menuState = stateHandler.obtainSettings(UiStateMenu.class);
      menuState.leaveTool(false);
    }
  }

  public void chooseSticker(ImageStickerAsset sticker) {
    // With no captured layer every pick adds a layer; with one, its sticker is swapped in place.
    if(selectedSticker == null){
      attachSticker(sticker);
    } else {
      selectedSticker.updateStickerConfig(sticker);
      // A sticker without options gets its colorize and solid colours reset, so colours set on the
      // previous sticker are not kept.
      if (ImageStickerAsset.StickerOptions.NO_OPTIONS.equals(sticker.getOptions())) {
        selectedSticker.setColorizedColor(Color.TRANSPARENT);
        selectedSticker.setSolidColor(0);
      }
      // Releases the tap guard so the same layer can be changed again by another tap.
      clickedOnSticker = false;
    }

    // expandView is null when the layout has no view with that id, so it is checked before use.
    if (expandView != null) {
      expandView.expand();
    }
  }

  //endregion

  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull final View root) {
    // Fades the whole panel out while sliding it down by the list's height, both over 300 ms, e.g.
    // a 120 px list moves the root from 0 to 120 px below its place.
    AnimatorSet animatorSet = new AnimatorSet();
    Animator alphaAnimator = ObjectAnimator.ofFloat(
        root,
        "alpha",
        1f, 0f
    );
    Animator translationYAnimator = ObjectAnimator.ofFloat(
        root,
        "translationY",
        0, listView.getHeight()
    );

    animatorSet.playTogether(alphaAnimator, translationYAnimator);
    animatorSet.addListener(new PanelAnimatorListener(root));
    animatorSet.setDuration(300);

    return animatorSet;
  }

  @NonNull
  @Override
  protected Animator createShowAnimator(@NonNull final View root) {
    // Fades in the list and expand view together over 300 ms; the list slides up from its full
    // height and the expand view from half of its own, e.g. a 400 px expand view starts 200 px
    // lower.
    AnimatorSet animatorSet = new AnimatorSet();
    Animator listAlphaAnimator = ObjectAnimator.ofFloat(
        listView,
        "alpha",
        0f, 1f
    );
    Animator expandAlphaAnimator = ObjectAnimator.ofFloat(
        expandView,
        "alpha",
        0f, 1f
    );
    Animator listTranslationYAnimator = ObjectAnimator.ofFloat(
        listView,
        "translationY",
        listView.getHeight(), 0f
    );
    Animator expandTranslationYAnimator = ObjectAnimator.ofFloat(
        expandView,
        "translationY",
        expandView.getHeight() / 2f, 0f
    );

    animatorSet.playTogether(listAlphaAnimator, expandAlphaAnimator, listTranslationYAnimator, expandTranslationYAnimator);
    animatorSet.addListener(new PanelAnimatorListener(listView, expandView));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  public void beforeListItemRemoved(List list, int pos) {

  }

  @Override
  public void listItemRemoved(List list, int pos) {
    // Refresh is posted to the list view with a 100 ms delay, so it runs on the main thread after
    // this callback returns instead of inside it.
    listView.postDelayed(() -> StickerToolPanel.this.refreshCategoryAt(pos), 100);
  }

  @Override
  public void beforeListItemsRemoved(List list, int fromPosition, int toPosition) {

  }

  @Override
  public void listItemsRemoved(List list, int fromPosition, int toPosition) {
    listView.postDelayed(() -> StickerToolPanel.this.refreshCategoriesInRange(fromPosition, toPosition), 100);
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Only layer-list changes are recorded in history for this panel.
    return new Class[]{
        LayerListSettings.class
    };
  }

  @Override
  protected int getLayoutResource() {
    return LAYOUT;
  }

  @Override
  public void onItemClick(AdapterEvent clicked) {
    // Every event from both adapters is cast to PanelItem and handled by the overload below.
    onItemClick((PanelItem) clicked);
  }

  @Override
  public void listInvalid(List list) {

  }

  @Override
  public void listItemAdded(List list, int pos) {

  }

  @Override
  public void listItemChanged(List list, int pos) {

  }

  @Override
  public void listItemsAdded(List list, int fromPosition, int toPosition) {

  }

  @Override
  public void onStickerSelected(@NonNull ImageSource source) {
    // Called with a ready image source: the new asset is registered in AssetConfig but, unlike
    // onGalleryResult, no list item is added, and it is then chosen on the main thread.
    ImageStickerAsset sticker = ImageStickerAsset.fromImageSource(source);
    AssetConfig assetConfig = getStateHandler().getSettings(AssetConfig.class);

    assetConfig.addAsset(sticker);

    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() { chooseSticker(sticker); }
    });
  }

  /**
   * Completes a dialog pick by combining the category stored in handleStickerItem with the
   * dialog's key-value metadata into a new asset, then choosing it and dismissing the dialog on
   * the main thread.
   */
  public void setMetadata(@NonNull Map<String, String> metadata) {
    ImageStickerAsset category = uiStateSticker.getCategory();
    // Cleared immediately so a later dialog cannot reuse this category.
    uiStateSticker.setCategory(null);
    ImageStickerAsset customizedSticker = ImageStickerAsset.withMetadata(category, metadata);

    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        chooseSticker(customizedSticker);
        DialogFragment metadataFragment = findMetadataFragment();

        if(metadataFragment != null) {
          metadataFragment.dismiss();
        }
      }
    });
  }

  protected void useGalleryUploadAction() {
    //This is the place where we jump to the gallery and choose a personal sticker
    final EditorActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    // Copies the shared template, including the data and MIME types set in onAttached.
    final Intent intent = new Intent(STICKER_PICKER_INTENT);

    try {
      // The callback sends the result to onGalleryResult; if no activity can handle the intent a
      // toast is shown instead.
      activity.startForResult(intent, (resultCode, data) -> onGalleryResult(resultCode, data));
    } catch (ActivityNotFoundException e) {
      Toast.makeText(AppContext.getContext(), Strings.noGalleryMessage, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Tap guard: set when an image sticker is handled, and cleared in onDetached, by
   * ClickStateResetObserver, when a dialog fails, and when chooseSticker updates a captured layer;
   * package-private so ClickStateResetObserver can reach it.
   */
  boolean clickedOnSticker = false;

  public void onItemClick(PanelItem item) {
    // The guard only applies to image stickers; while it is set, a sticker tap falls through to
    // the later type checks.
    if(!clickedOnSticker && item instanceof ImageStickerItem) {
      clickedOnSticker = true;
      handleStickerItem((ImageStickerItem) item);
    } else if (item instanceof PersonalStickerItem) {
      useGalleryUploadAction();
    } else if (item instanceof StickerCategory) {
      // A plain category shows the grid, hides the custom container and detaches every custom
      // fragment.
      gridView.setVisibility(View.VISIBLE);
      customStickersContainer.setVisibility(View.GONE);
      releaseOtherStickerFragments(null);

      // The index is stored so onAttached can reopen this category later.
      int pos = categoryListAdapter.indexOf(item);
      uiStateSticker.setSelectedCategory(pos);

      // Scrolling resets before the new data arrives so the grid starts at its first sticker.
      gridView.scrollToPosition(0);
      gridAdapter.setData(((StickerCategory) item).getItems());
      if (expandView != null) {
        expandView.post(() -> resetExpandViewAfterGrid());
      }
    } else if (item instanceof CustomStickerItem) { // custom sticker stuff
      // An existing fragment for this item, found by its tag, is reattached rather than rebuilt.
      CustomStickerFragment customStickerFragment = findStickerFragment(item.getId());
      gridView.setVisibility(View.GONE);
      customStickersContainer.setVisibility(View.VISIBLE);
      int pos = categoryListAdapter.indexOf(item);
      uiStateSticker.setSelectedCategory(pos);
      FragmentManager fragmentManager = getSupportFragmentManager();

      // New fragments receive this panel through setPanel and are added under the per-item tag, so
      // findStickerFragment finds them next time.
      if(customStickerFragment == null) {//Open customStickerFragment
        Class<? extends CustomStickerFragment> fragmentClass = ((CustomStickerItem) item).getFragmentClass();
        try {
          customStickerFragment = fragmentClass.newInstance();
          customStickerFragment.setPanel(this);
          if(fragmentManager != null) {
            fragmentManager.beginTransaction().add(Ids.customStickersContainer, customStickerFragment, CUSTOM_STICKERS_FRAGMENT_TAG + item.getId()).commit();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if(fragmentManager != null){
        fragmentManager.beginTransaction().attach(customStickerFragment).commit();
      }
      // Runs after the add or attach, so only the shown fragment stays attached; the others are
      // detached in a separate transaction.
      releaseOtherStickerFragments(customStickerFragment);
      if (expandView != null) {
        expandView.post(() -> resetExpandViewAfterCustom());
      }
    }
  }
}
