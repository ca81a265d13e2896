package ly.img.android.pesdk.ui.activity;

import android.os.Bundle;

import ly.img.android.EditorType;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner2;

/**
 * An activity with the editor state: a {@link StateHandler} over the SettingsList it was started
 * with (see {@link SettingsListLauncher}). The state is kept through a configuration change and
 * saved with the instance state.
 */
public class StateHandlerActivity extends ThemedActivity implements StateHandlerOwner2 {

  private StateHandler stateHandler;

  @Override
  public StateHandler getStateHandler() {
    return stateHandler;
  }

  /**
   * Creates the state: the one kept through a configuration change, else from the saved instance
   * state, else from the SettingsList of the intent (a new photo editor list if it has none).
   */
  protected void prepareState(Bundle savedInstanceState) {
    if (stateHandler != null) return;
    Object retained = getLastCustomNonConfigurationInstance();
    if (retained instanceof StateHandler) {
      stateHandler = (StateHandler) retained;
      return;
    }
    SettingsList settingsList = null;
    if (savedInstanceState != null) {
      settingsList = savedInstanceState.getParcelable(EditorSDKResult.ExtraKeyNames.settingsListName);
    }
    if (settingsList == null && getIntent() != null) {
      settingsList = getIntent().getParcelableExtra(EditorSDKResult.ExtraKeyNames.settingsListName);
    }
    if (settingsList == null) {
      settingsList = new SettingsList(EditorType.PESDK) {};
    }
    stateHandler = new StateHandler(getApplicationContext(), settingsList);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    prepareState(savedInstanceState);
    super.onCreate(savedInstanceState);
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    return stateHandler;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(EditorSDKResult.ExtraKeyNames.settingsListName, stateHandler.createSettingsListDump());
  }
}
