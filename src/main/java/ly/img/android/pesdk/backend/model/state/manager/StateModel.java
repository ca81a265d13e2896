/*
 * Base type for settings and state models that live in a container: either a SettingsList or a
 * StateHandler, held only through a weak reference. attachToList and attachToStateHandler take the
 * container's editor config, reject a config that differs from one already set, then run
 * onAttachChanged and onAttached in that order. The obtain and has methods route lookups of
 * sibling models through that owner and throw DetachedStateException when the model was never
 * attached. notifyChanged forwards a change to the owning StateHandler and then to the registered
 * listeners, so changes reach nobody while the model sits in a SettingsList.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import ly.img.android.EditorType;
import ly.img.android.Feature;
import ly.img.android.pesdk.utils.WeakCallSet;
import parcelio.ParcelStateIO;

public abstract class StateModel {

  /**
   * This is thrown if a settings are in a detached state when a operation is called where the settings is needed but is not attached.
   */
  public static class DetachedStateException extends AttachmentRequiredException {

  }

  /**
   * This can be throw if a settings are not attached when it is needed to work correctly.
   */
  public abstract static class AttachmentRequiredException extends RuntimeException {
    /**
     * Every subclass carries this single fixed message, and no constructor takes a custom one.
     */
    AttachmentRequiredException() {
      super("This stateClass model must be attached to a StateHandler before you can call this action");
    }
  }

  /**
   * Shows if the stateClass was attached to a settings container.
   */
  protected boolean settingsListAttached;
  /**
   * True after either attach method and false again after switchStateHandler; it decides whether a
   * missing owner raises DetachedStateException.
   */
  private boolean parentAttached;
  /**
   * Weak, so holding this model does not keep its container alive; once the container is
   * collected, isDetached returns true.
   */
  private WeakReference parentRef;
  private CallbackSet callbacks;
  private EditorType config;

  /**
   * Listener set notified by notifyChanged, and only while the owner is a StateHandler.
   */
  private static final class CallbackSet extends WeakCallSet {
    public void notifyStateChanged(String fName) {
      Iterator it = iterator();
      while (it.hasNext()) {

        ((StateChangeListener) it.next()).onStateChangeEvent(fName);
      }
    }
  }

  public StateModel() {
    parentRef = new WeakReference<SettingsContainer>(null);
    settingsListAttached = false;
    parentAttached = false;
    callbacks = new CallbackSet();
    config = EditorType.UNKNOWN;
  }

  public StateModel(Class settingsClass) {
    parentRef = new WeakReference<SettingsContainer>(null);
    settingsListAttached = false;
    parentAttached = false;
    callbacks = new CallbackSet();
    config = EditorType.UNKNOWN;
  }

  /**
   * Reads the class state through ParcelStateIO first and then the config, the same order
   * writeToParcel writes them. A null parcel leaves the default state.
   */
  protected StateModel(Parcel in) {
    parentRef = new WeakReference<SettingsContainer>(null);
    settingsListAttached = false;
    parentAttached = false;
    callbacks = new CallbackSet();
    config = EditorType.UNKNOWN;
    if (in != null) {
      ParcelStateIO.readState(getClass(), in);
      config = (EditorType) in.readSerializable();
    }
  }

  /**
   * An UNKNOWN config falls back to the owner's config, so a model that has neither a config nor
   * an owner cannot answer here.
   */
  public final EditorType getConfig() {
    if(this.config != EditorType.UNKNOWN) {
      return this.config;
    }

    return getOwner().getConfig();
  }

  /**
   * A frozen model ignores new listeners with only a warning, while removeCallback throws in the
   * same state.
   */
  public synchronized void addCallback(StateChangeListener kk) {
    if (isFrozen()) {
      Log.w("Settings", getClass().getName() + " Object is frozen and can not have an callback");
      return;
    }
    callbacks.add(kk);
  }

  protected void onAttached() {

  }

  protected final boolean isFeatureSupported(Feature feature) {
    return getConfig().hasFeature(feature);
  }

  protected void markChanged(String fName) {
    notifyChanged(fName, false);
  }

  /**
   * The anim flag is passed only to the StateHandler. Without a StateHandler owner, neither the
   * handler nor the listeners are told of the change.
   */
  protected void notifyChanged(String fName, boolean anim) {
    if (isFrozen()) {
      return;
    }
    StateHandler stateHandler = getStateHandler();
    if (stateHandler != null) {
      stateHandler.notifyPropertyChanged(fName, anim);
      callbacks.notifyStateChanged(fName);
    }
  }

  public StateHandler getStateHandler() {
    SettingsContainer owner = getOwner();
    if (owner instanceof StateHandler) {
      return (StateHandler) owner;
    }
    return null;
  }

  protected SettingsContainer getOwner() {
    return (SettingsContainer) parentRef.get();
  }

  /**
   * @param settingsClass class type of the other object.
   * @return the other object.
   */
  public <T extends StateModel> T obtainSettings(Class<T> settingsClass) {
    // A null owner throws only if no attach call has happened; after an attach, a collected owner
    // falls through to the checks below.
    SettingsContainer owner = (SettingsContainer) parentRef.get();
    if (owner == null) {
      if (!parentAttached) {
        throw new DetachedStateException();
      }
    }

    // Lookup order: a StateHandler owner resolves any model; otherwise Settings subclasses come
    // from the owner's getSettings; other models come from getOrCreateSettings on a SettingsList
    // owner. Any remaining case returns a new instance that no container stores.
    if (owner instanceof StateHandler) {
      return ((StateHandler) owner).getStateModel(settingsClass);
    } else if (Settings.class.isAssignableFrom(settingsClass)) {
      return (T) owner.getSettings((Class) settingsClass);
    } else if (owner instanceof SettingsList) {
      return (T) ((SettingsList) owner).getOrCreateSettings(settingsClass);
    }
    try {
      return settingsClass.newInstance();
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * @param settingsClass class name of the other object.
   * @return the other object.
   */
  public StateModel obtainSettingsByName(String settingsClass) {
    // A StateHandler owner is asked before the attachment check. For any other owner the result is
    // a new instance, built by name, that the owner does not keep.
    SettingsContainer owner = ((SettingsContainer) parentRef.get());

    if (owner instanceof StateHandler) {
      return ((StateHandler) owner).getStateModelByName(settingsClass);
    }
    if (!parentAttached) {
      throw new DetachedStateException();
    }

    try {
      return ((StateModel) Class.forName(settingsClass).newInstance());
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  public <T extends StateModel> T obtainSettingsFor(KClass<T> kotlinClass) {
    return obtainSettings(JvmClassMappingKt.getJavaClass(kotlinClass));
  }

  /**
   * Only a StateHandler can report a model; with a SettingsList or any other owner the answer is
   * false.
   */
  protected boolean hasSettings(Class settingsClass) {
    SettingsContainer owner = ((SettingsContainer) parentRef.get());
    if (owner == null) {
      if (!parentAttached) {
        throw new DetachedStateException();
      }
    }
    if (owner instanceof StateHandler) {
      return ((StateHandler) owner).hasStateModel(settingsClass);
    }
    return false;
  }

  protected boolean hasSettingsByName(String settingsClass) {
    SettingsContainer owner = ((SettingsContainer) parentRef.get());
    if (owner == null) {
      if (!parentAttached) {
        throw new DetachedStateException();
      }
    }
    if (owner instanceof StateHandler) {
      return ((StateHandler) owner).hasStateModelByName(settingsClass);
    }
    return false;
  }

  protected boolean isInStateHandler() {
    return getOwner() instanceof StateHandler;
  }

  /**
   * Always false here; subclasses may override it to block listener changes and change
   * notifications.
   */
  public boolean isFrozen() {
    return false;
  }

  public boolean isDetached() {
    return parentRef.get() == null;
  }


  /**
   * Example: a model still on UNKNOWN takes the container's config; a model that already holds
   * config A and is attached to a container with config B throws. In that case this.config already
   * holds B when the exception is thrown.
   */
  protected void attachToList(SettingsContainer settingsContainer) {
    // Change config to the new stateClass type
    {
      EditorType lastConfig = this.config;
      this.config = settingsContainer.getConfig();
      if(lastConfig != EditorType.UNKNOWN && this.config != lastConfig) {
        throw new IllegalArgumentException(
          "Mixed Settings, found " + lastConfig + " Settings in " + this.config + " config"
        );
      }
    }

    settingsListAttached = true;
    parentRef = new WeakReference(settingsContainer);
    parentAttached = true;

    onAttachChanged();
    onAttached();
  }

  /**
   * Same config check as attachToList, but settingsListAttached is left as it is.
   */
  protected void attachToStateHandler(StateHandler stateHandler) {
    // Change config to the new stateClass type
    {
      EditorType lastConfig = this.config;
      this.config = stateHandler.getConfig();
      if(lastConfig != EditorType.UNKNOWN && this.config != lastConfig) {
        throw new IllegalArgumentException(
            "Mixed Settings, found " + lastConfig + " Settings in "
                + this.config + " config"
        );
      }
    }

    parentRef = new WeakReference(stateHandler);
    parentAttached = true;

    onAttachChanged();
    onAttached();
    // Registration comes last, after the hooks have run on the now-attached model.
    stateHandler.registerStateModel(this);
  }

  /**
   * ParcelStateIO state first, then the config, matching the Parcel constructor.
   */
  public void writeToParcel(Parcel dest, int flags) {
    ParcelStateIO.writeState(getClass(), dest);

    dest.writeSerializable(config);
  }

  /**
   * This method is called when the settings get attached to an owner.
   */
  protected void onAttachChanged() {
  }

  /**
   * Moves this model to another state handler.
   *
   * @param settingsList new Container owner
   */
  protected void switchStateHandler(StateHandler settingsList) {
    // Leaves the old handler only when it is a different StateHandler; passing the current handler
    // keeps its registration.
    SettingsContainer owner = (SettingsContainer) parentRef.get();
    if (owner instanceof StateHandler && owner != settingsList) {
      ((StateHandler) owner).unregisterStateModel(this);
    }
    // Does not register with the new handler and clears parentAttached, so until an attach call
    // runs again, a cleared reference makes the obtain and has checks throw
    // DetachedStateException.
    parentAttached = false;
    parentRef = new WeakReference(settingsList);
  }

  /**
   * Unlike addCallback, a frozen model throws here rather than ignoring the call.
   */
  public synchronized void removeCallback(StateChangeListener kk) {
    if (isFrozen()) {
      throw new RuntimeException(getClass().getName() + " is frozen and can not have an callback");
    }
    callbacks.remove(kk);
  }
}
