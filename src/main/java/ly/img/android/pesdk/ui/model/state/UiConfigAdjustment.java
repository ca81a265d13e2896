/*
 * Holds the adjustment tool's configuration as two parcelable lists: sliders, each with a numeric
 * type, label and icon, and option panel items. The default constructor fills both with fixed
 * entries, while the Parcel constructor rebuilds them in the order writeToParcel writes them,
 * after the base Settings state. findItemById scans the sliders by type, and the config reports
 * itself as not revertible.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.PanelItem;
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem;
import ly.img.android.pesdk.ui.panels.item.SliderItem;
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import adjustmentresources.Drawables;
import adjustmentresources.Strings;
import coreresources.ConfigConstants;

/**
 * This model-class contains the configuration data from the Image-Editor for The AdjustmentTool
 */
public class UiConfigAdjustment extends Settings<UiConfigAdjustment.AdjustmentConfigChange> {

    public static final Parcelable.Creator<UiConfigAdjustment> CREATOR = new Parcelable.Creator<UiConfigAdjustment>() {
        @Override
        public UiConfigAdjustment createFromParcel(Parcel source) {
            return new UiConfigAdjustment(source);
        }

        @Override
        public UiConfigAdjustment[] newArray(int size) {
            return new UiConfigAdjustment[size];
        }
    };
    /**
     * Both lists are returned directly by their getters, so callers that change them change this
     * config.
     */
    private DataSourceArrayList<SliderItem> items;
    private DataSourceArrayList<PanelItem> optionItems;

    public UiConfigAdjustment() {
        super(AdjustmentConfigChange.class);

        items = new DataSourceArrayList<>();
        // The list keeps insertion order and is not sorted by type: the first entry has type 14
        // and the last 15. The thirteen types cover 3 to 15 with none repeated, so any id in that
        // range matches exactly one slider.
        items.add(new SliderItem(14, Strings.sliderLabel14, ImageSource
                .create(ConfigConstants.sliderIcon14)));
        items.add(new SliderItem(7, Strings.sliderLabel7, ImageSource
                .create(Drawables.sliderIcon7)));
        items.add(new SliderItem(5, Strings.sliderLabel5, ImageSource
                .create(Drawables.sliderIcon5)));
        items.add(new SliderItem(6, Strings.sliderLabel6, ImageSource
                .create(Drawables.sliderIcon6)));
        items.add(new SliderItem(4, Strings.sliderLabel4, ImageSource
                .create(Drawables.sliderIcon4)));
        items.add(new SliderItem(11, Strings.sliderLabel11, ImageSource
                .create(Drawables.sliderIcon11)));
        items.add(new SliderItem(9, Strings.sliderLabel9, ImageSource
                .create(Drawables.sliderIcon9)));
        items.add(new SliderItem(10, Strings.sliderLabel10, ImageSource
                .create(Drawables.sliderIcon10)));
        items.add(new SliderItem(3, Strings.sliderLabel3, ImageSource
                .create(Drawables.sliderIcon3)));
        items.add(new SliderItem(12, Strings.sliderLabel12, ImageSource
                .create(Drawables.sliderIcon12)));
        items.add(new SliderItem(13, Strings.sliderLabel13, ImageSource
                .create(Drawables.sliderIcon13)));
        items.add(new SliderItem(8, Strings.sliderLabel8, ImageSource
                .create(Drawables.sliderIcon8)));
        items.add(new SliderItem(15, Strings.sliderLabel15, ImageSource
                .create(Drawables.sliderIcon15)));

        // Option order is a space-fill item built with 1, then selectable drawable items with ids
        // 0 and 1, each given false as its last argument.
        optionItems = new DataSourceArrayList<>();
        optionItems.add(new SpaceFillItem(1));
        optionItems.add(new SelectableDrawableItem(0, ConfigConstants.optionIcon0, false));
        optionItems.add(new SelectableDrawableItem(1, ConfigConstants.optionIcon1, false));
    }

    protected UiConfigAdjustment(Parcel in) {
        super(in);
        // Reads must follow writeToParcel: base state, then sliders, then options; swapping the
        // two lists would hand one list's data to the other.
        this.items = DataSourceArrayList.readFromParcel(in, SliderItem.class.getClassLoader());
        this.optionItems = DataSourceArrayList.readFromParcel(in, OptionItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.items);
        dest.writeList(this.optionItems);
    }

    /**
     * Returns the first slider whose getType equals the id, or null when none does; e.g. 9 returns
     * the seventh slider added, while 2 or 16 return null. The scan is linear in the list size.
     */
    public SliderItem findItemById(int selectedOptionId) {
        for (SliderItem item : items) {
            if (item.getType() == selectedOptionId) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DataSourceArrayList getItems() {
        return items;
    }

    public DataSourceArrayList getOptionItems() {
        return optionItems;
    }

    /**
     * Reports false to the Settings base, whichever revert handling that base applies.
     */
    @Override
    public boolean isRevertible() {
        return false;
    }

    /**
     * The single change type, given to the Settings base by the default constructor.
     */
    enum AdjustmentConfigChange {
        CONFIG_DIRTY
    }
}
