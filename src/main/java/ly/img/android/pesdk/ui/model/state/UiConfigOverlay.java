/*
 * Carries the overlay panel's configuration: a list of overlay items, empty by default, and a list
 * of nine blend-mode choices, each pairing a label string with a BlendMode constant. Both lists
 * travel through Parcel after the base Settings state, overlays before blend options, and the
 * Parcel constructor reads them in that order. setOverlays fills the overlay list in place; blend
 * options have no setter here and change only through the list from getBlendOptions.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.BlendModeItem;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.panels.item.PanelItem;

import datasource.DataSourceIdItemList;
import overlayresources.Strings;

/**
 * This model-class contains the configuration data for the overlay-panel
 */
public class UiConfigOverlay extends Settings<UiConfigOverlay.OverlayConfigChange> {

    public static final Parcelable.Creator<UiConfigOverlay> CREATOR = new Parcelable.Creator<UiConfigOverlay>() {
        @Override
        public UiConfigOverlay createFromParcel(Parcel source) {
            return new UiConfigOverlay(source);
        }

        @Override
        public UiConfigOverlay[] newArray(int size) {
            return new UiConfigOverlay[size];
        }
    };

    private DataSourceIdItemList<PanelItem> overlays;
    private DataSourceIdItemList<BlendModeItem> blendOptions;

    {
        // Runs for both constructors, so the Parcel path builds these defaults and then replaces
        // both lists.
        overlays = new DataSourceIdItemList<>();
        blendOptions = new DataSourceIdItemList<>();

        // Insertion order sets list order: NORMAL first, COLOR_BURN ninth and last.
        blendOptions.addItem(new BlendModeItem(Strings.blendNormal, BlendMode.NORMAL));
        blendOptions.addItem(new BlendModeItem(Strings.blendMultiply, BlendMode.MULTIPLY));
        blendOptions.addItem(new BlendModeItem(Strings.blendOverlay, BlendMode.OVERLAY));
        blendOptions.addItem(new BlendModeItem(Strings.blendScreen, BlendMode.SCREEN));
        blendOptions.addItem(new BlendModeItem(Strings.blendLighten, BlendMode.LIGHTEN));
        blendOptions.addItem(new BlendModeItem(Strings.blendSoftLight, BlendMode.SOFT_LIGHT));
        blendOptions.addItem(new BlendModeItem(Strings.blendHardLight, BlendMode.HARD_LIGHT));
        blendOptions.addItem(new BlendModeItem(Strings.blendDarken, BlendMode.DARKEN));
        blendOptions.addItem(new BlendModeItem(Strings.blendColorBurn, BlendMode.COLOR_BURN));

    }   // End of init

    public UiConfigOverlay() {
        super(UiConfigOverlay.OverlayConfigChange.class);
    }

    protected UiConfigOverlay(Parcel in) {
        super(in);
        // Overlays must be read before blend options, as written; item classes resolve through
        // OverlayItem's class loader.
        this.overlays = DataSourceIdItemList.createFromParcel(in, OverlayItem.class.getClassLoader());
        this.blendOptions = DataSourceIdItemList.createFromParcel(in, BlendModeItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.overlays);
        dest.writeList(this.blendOptions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DataSourceIdItemList<PanelItem> getOverlays() {
        return overlays;
    }

    public void setOverlays(List<PanelItem> items) {
        // Fills the existing list through setItems, so a reference taken from getOverlays stays
        // the current list.
        this.overlays.setItems(items);
    }

    @Override
    public boolean isRevertible() {
        return false;
    }

    public DataSourceIdItemList<BlendModeItem> getBlendOptions() {
        return blendOptions;
    }

    /**
     * The single change type, given to the Settings base by the default constructor.
     */
    enum OverlayConfigChange {
        CONFIG_DIRTY
    }
}
