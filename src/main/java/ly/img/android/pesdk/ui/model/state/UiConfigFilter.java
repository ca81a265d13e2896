/*
 * Carries the filter tool's list of panel items, empty by default, through Parcel after the base
 * Settings state. setFilters fills the existing list through setItems rather than swapping in a
 * new object, so a list obtained earlier from getFilters is still the current one.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.PanelItem;

import datasource.DataSourceIdItemList;

/**
 * This model-class contains the configuration data from the Image-Editor for The FilterTool
 */
public class UiConfigFilter extends Settings<UiConfigFilter.FilterConfigChange> {

    public static final Parcelable.Creator<UiConfigFilter> CREATOR = new Parcelable.Creator<UiConfigFilter>() {
        @Override
        public UiConfigFilter createFromParcel(Parcel source) {
            return new UiConfigFilter(source);
        }

        @Override
        public UiConfigFilter[] newArray(int size) {
            return new UiConfigFilter[size];
        }
    };
    private DataSourceIdItemList<PanelItem> filters;

    {
        // Runs for both constructors; on the Parcel path this empty list is replaced by the
        // parcelled one.
        filters = new DataSourceIdItemList<>();
    }

    public UiConfigFilter() {
        super(UiConfigFilter.FilterConfigChange.class);
    }

    protected UiConfigFilter(Parcel in) {
        super(in);
        // Read after super(in), matching writeToParcel, which writes the base state first and then
        // the list.
        filters = DataSourceIdItemList.createFromParcel(in, PanelItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(filters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DataSourceIdItemList<PanelItem> getFilters() {
        return filters;
    }

    public void setFilters(List<PanelItem> filters) {
        // Throws NullPointerException only if the field were null, which the initializer and
        // Parcel constructor both prevent as long as createFromParcel returns a list.
        this.filters.setItems(filters);
    }

    @Override
    public boolean isRevertible() {
        return false;
    }

    /**
     * The single change type, given to the Settings base by the default constructor.
     */
    enum FilterConfigChange {
        CONFIG_DIRTY
    }

}
