/*
 * Keeps one lazily built settings object per state class for a given editor config, and moves that
 * whole set across Android parcels. getOrCreateSettings builds each model through its public
 * no-argument constructor, stores it, attaches it to this list and runs onInitialized. To parcel,
 * the settings are marshalled into a temporary file and only the file, the tracking flag and the
 * collected tracking keys go into the parcel; the Parcel constructor reads them back in the same
 * order. A static lock is held around parcel reading, parcel writing and key release, and release
 * undoes the file and key state once the reference count reaches zero.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import ly.img.android.EditorType;
import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.utils.StackTraceUtils;
import ly.img.android.pesdk.utils.TrackingRegistry;

/**
 * Settings are created on their first request.
 */
@SuppressWarnings("unused")
public class SettingsList implements Parcelable, SettingsContainer, Closeable {
  /**
   * Unparcelling goes through the Parcel constructor, which reloads the settings from the
   * temporary file named in the parcel.
   */
  public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
    @Override
    public SettingsList createFromParcel(Parcel in) {
      return new SettingsList(in);
    }

    @Override
    public SettingsList[] newArray(int size) {
      return new SettingsList[size];
    }
  };
  /**
   * If this is set to true, the creation stack trace of each SettingsList is recorded.
   */
  @SuppressWarnings("WeakerAccess")
  public static boolean debugCreatorStack = false;
  /**
   * Static and fair, so one lock is shared by every instance: parcel writing, parcel reading and
   * key release of different lists never run at the same time.
   */
  protected final static Lock LOCK = new ReentrantLock(true);
  /**
   * Filled only by the Parcel constructor with the strings written by writeToParcel; release
   * passes them to TrackingRegistry.releaseKeys and then empties the set.
   */
  protected final HashSet retainedKeys = new HashSet();
  private final EditorType config;
  /**
   * Here are the settings objects.
   * The usual key is the stateClass itself,
   * but this can also be another, related class.
   */
  protected Map settingsByClass;
  /**
   * For Debug purpose. Here you get the Creator Stacktrace
   */
  public String creatorTrace = "Set SettingsList.DEBUG_SETTINGS_LIST_CREATOR = true, to get a creator StackTrace.";
  private boolean trackingEnabled = false;
  /**
   * Starts at 1; each release call decrements it, and the cleanup in release runs only once it
   * drops to zero.
   */
  private final AtomicInteger refCount = new AtomicInteger(1);
  private boolean released = false;
  /**
   * Set only by the Parcel constructor; release deletes the file it names.
   */
  private File tempFile = null;

  /**
   * The map is created before applySettingsToSdk receives this list, so the list is usable from
   * that call.
   */
  protected SettingsList(EditorType config) {
    if (debugCreatorStack) {
      creatorTrace = StackTraceUtils.currentStackTrace();
    }
    this.config = config;
    this.settingsByClass = new ConcurrentHashMap();
    ImglyEventDispatcher.applySettingsToSdk(this);
  }

  /**
   * For Internal use only
   *
   * @hide
   */
  protected SettingsList(EditorType config, Map mapData) {
    // Unlike the EditorType-only constructor, this one uses the given map as is and does not call
    // ImglyEventDispatcher.applySettingsToSdk.
    if (debugCreatorStack) {
      creatorTrace = StackTraceUtils.currentStackTrace();
    }

    this.config = config;
    this.settingsByClass = mapData;
  }

  @Override
  public Settings getSettings(Class settingsClass) {
    return (Settings) getOrCreateSettings(settingsClass);
  }

  @Override
  public EditorType getConfig() {
    return config;
  }

  public AssetConfig getAssetConfig() {
    return (AssetConfig) getSettings(AssetConfig.class);
  }

  public boolean isTrackingEnabled() {
    return trackingEnabled;
  }

  @Override
  public void close() {
    release();
  }

  /**
   * Synchronized, so two threads asking for the same class get one shared instance. The class that
   * is instantiated comes from resolveSettingsClass for this config, while the map key comes from
   * findRelatedClass; different requested classes that share a related class therefore share one
   * object.
   */
  public synchronized StateModel getOrCreateSettings(Class settingsClass) {
    Class resolvedClass = StateHandler.resolveSettingsClass(config, settingsClass);
    Class relatedClass = StateHandler.findRelatedClass(settingsClass);

    StateModel settings = (StateModel) settingsByClass.get(relatedClass);
    if (settings == null) {
      try {
        Constructor constructor;
        try {
          constructor = resolvedClass.getConstructor();
        } catch (Exception ex) {
          // This exception is caught by the outer catch below and wrapped again, so callers see
          // "Error while instance settings class" with this message as the cause.
          throw new RuntimeException("StateClass: \"" + resolvedClass + "\" has no default constructor");
        }
        settings = (StateModel) constructor.newInstance();
        // Stored before attachToList and onInitialized run, so a nested request for the same class
        // from inside those hooks finds this instance instead of building a second one.
        this.settingsByClass.put(relatedClass, settings);
        settings.attachToList(this);
        if (settings instanceof Settings) {
          ((Settings) settings).onInitialized();
        }
        return settings;
      } catch (Exception e) {
        throw new RuntimeException("Error while instance settings class", e);
      }
    }
    return settings;
  }

  @Override
  public boolean isFeatureSupported(Feature feature) {
    return getConfig().hasFeature(feature);
  }

  /**
   * Releases a SettingsList that was not released before it got collected.
   */
  @Override
  protected void finalize() throws Throwable {
    // Fallback for lists that are never released: it logs the creation trace, which is recorded
    // only when debugCreatorStack is true, and then runs the normal release.
    if (!released) {
      Log.e("IMGLY", "Unreleased SettingsList detected. You need to call SettingsList.release() to release the junk files.\n" + creatorTrace);
      release();
    }
    super.finalize();
  }


  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them: config, temp file, tracking
   * flag, key count, then the keys. Changing either side alone breaks the other.
   */
  protected SettingsList(Parcel in) {

    if (debugCreatorStack) {
      creatorTrace = StackTraceUtils.currentStackTrace();
    }
    config = (EditorType) in.readSerializable();
    Parcel settingsParcels = Parcel.obtain();

    LOCK.lock();
    try {
      tempFile = (File) in.readSerializable();

      trackingEnabled = in.readInt() == 1;

      int size = in.readInt();
      int i = 0;
      while (i < size) {
        retainedKeys.add(in.readString());
        i++;
      }

      FileInputStream inputStream = null;
      try {
        if (tempFile == null) {
          // A null file means writeToParcel could not write the dump; throwing here routes to the
          // catch block, which leaves an empty settings map.
          throw new IOException("Settings file missing");
        }
        inputStream = new FileInputStream(tempFile);
        final ByteArrayOutputStream partialParcelBytes = new ByteArrayOutputStream();

        int count;
        // Copies the file in chunks of 1 << 14 = 16384 bytes; for example, a 40000-byte dump takes
        // three reads of 16384, 16384 and 7232 bytes.
        byte[] bufferTemp = new byte[1 << 14];

        while ((count = inputStream.read(bufferTemp, 0, bufferTemp.length)) != -1) {
          partialParcelBytes.write(bufferTemp, 0, count);
        }
        partialParcelBytes.flush();

        final byte[] data = partialParcelBytes.toByteArray();
        // The bytes came from Parcel.marshall in writeToParcel, so they are restored into a fresh
        // Parcel and rewound before reading.
        settingsParcels.unmarshall(data, 0, data.length);
        settingsParcels.setDataPosition(0);

        int mapSize = settingsParcels.readInt();

        Map m = new HashMap(mapSize);
        i = 0;
        while (i < mapSize) {
          // A null key is still counted toward mapSize, but no value is read for it.
          Class<?> key = (Class<?>) settingsParcels.readSerializable();
          if (key != null) {
            Settings value = settingsParcels.readParcelable(key.getClassLoader());
            m.put(key, value);
          }
          i++;
        }

        settingsByClass = new ConcurrentHashMap(m);

        // Every restored settings is attached before any onInitialized runs, so a model that looks
        // up another model while initializing finds it already attached.
        for (Object value : m.values()) {
          ((Settings) value).attachToList(this);
        }

        for (Object value : m.values()) {
          ((Settings) value).onInitialized();
        }
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException ignored) {
          }
        }
        // On any read failure the list starts with no settings, and they are created again on
        // demand.
        settingsByClass = new ConcurrentHashMap();
      } finally {
        settingsParcels.recycle();
      }
    } finally {
      LOCK.unlock();
    }
  }

  /**
   * The settings themselves are not written into dest, only the name of a file holding them.
   * writeToParcel must stay in step with the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    LOCK.lock();
    Parcel settingsParcels = Parcel.obtain();
    Set trackingKeys = new HashSet();
    try {
      if (trackingEnabled) {
        // While tracking is on, trackingKeys is installed as the collector during the settings
        // writes below; the finally block removes it again.
        TrackingRegistry.setCollector(trackingKeys);
      }

      dest.writeSerializable(config);

      // Writes the count of all map entries, while only entries with a non-null key and a Settings
      // value are written after it.
      settingsParcels.writeInt(settingsByClass.size());
      for (Object o : settingsByClass.entrySet()) {
        Map.Entry entry = (Map.Entry) o;
        if (entry.getValue() instanceof Settings) {
          if (entry.getKey() != null) {
            settingsParcels.writeSerializable((Serializable) entry.getKey());
            settingsParcels.writeParcelable((Settings) entry.getValue(), flags);
          }
        }
      }

      // The marshalled settings go to a temp file; the parcel carries only the File object.
      byte[] bytes = settingsParcels.marshall();
      File file = null;
      try {
        file = File.createTempFile("settingsFile", "dump");
        // deleteOnExit keeps the dump until the process ends, unless release deletes it first in
        // the list that reads it back.
        file.deleteOnExit();
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try {
          os.write(bytes);
        } finally {
          os.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        if (file != null) {
          file.delete();
        }
        // On a write failure a null file is parcelled, which the reader treats as "Settings file
        // missing".
        file = null;
      }
      dest.writeSerializable(file);

      dest.writeInt(trackingEnabled ? 1 : 0);

      dest.writeInt(trackingKeys.size());
      for (Object str : trackingKeys) {
        dest.writeString(((String) str));
      }

    } finally {
      // The collector is cleared and the lock released even if a write throws.
      TrackingRegistry.setCollector(null);
      LOCK.unlock();
      settingsParcels.recycle();
    }
  }

  public void setTrackingEnabled(boolean trackingEnabled) {
    this.trackingEnabled = trackingEnabled;
  }

  @Override
  public void resetSettings(Class settingsClass) {
    // Looks the map up directly by the given class and resets only an instance that already
    // exists; it never creates one.
    Settings settings = (Settings) settingsByClass.get(settingsClass);
    if (settings != null) {
      settings.reset();
    }
  }

  @Override
  public synchronized StateModel getSettingsFor(KClass kotlinClass) {
    return getOrCreateSettings(JvmClassMappingKt.getJavaClass(kotlinClass));
  }

  public void release() {
    if (released) {
      return;
    }

    // With the count starting at 1 and only decremented here, the first call reaches zero and runs
    // the cleanup, and the released flag makes every later call return at once.
    if (refCount.decrementAndGet() > 0) {
      return;
    }
    released = true;

    LOCK.lock();

    try {
      TrackingRegistry.releaseKeys(retainedKeys);
      retainedKeys.clear();
    } finally {
      LOCK.unlock();
    }

    try {
      if (tempFile != null) {
        tempFile.delete();
      }

    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }
}
