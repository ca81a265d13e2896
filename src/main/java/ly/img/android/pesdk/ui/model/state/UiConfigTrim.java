/*
 * Trim tool configuration that adds no fields of its own, so its Parcel constructor and
 * writeToParcel only delegate to the Settings base, and it always reports itself as not
 * revertible.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * This model-class contains the configuration data from the Image-Editor for The TrimVideoTool
 */
public class UiConfigTrim extends Settings<UiConfigTrim.TrimConfigChange> {


    public static final Parcelable.Creator<UiConfigTrim> CREATOR = new Parcelable.Creator<UiConfigTrim>() {
        @Override
        public UiConfigTrim createFromParcel(Parcel source) {
            return new UiConfigTrim(source);
        }

        @Override
        public UiConfigTrim[] newArray(int size) {
            return new UiConfigTrim[size];
        }
    };

    public UiConfigTrim() {
        super(UiConfigTrim.TrimConfigChange.class);
    }

    /**
     * Any field added here must be read after super(in) in the same order writeToParcel writes it
     * after super.
     */
    protected UiConfigTrim(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isRevertible() {
        return false;
    }

    /**
     * The single change type, given to the Settings base by the default constructor.
     */
    enum TrimConfigChange {
        CONFIG_DIRTY
    }

}
