/*
 * Keeps the crop tool's list of aspect choices and a visibility mode for the tool, both carried
 * through Parcel. The instance initializer builds the default list on every construction path, and
 * the Parcel constructor then replaces it with the parcelled list. Visibility defaults to
 * SHOW_TOOL_WHEN_CROP_UNMATCHED and travels as its enum ordinal.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.AspectNoneItem;
import ly.img.android.pesdk.ui.panels.item.AssetItemData;
import ly.img.android.pesdk.ui.panels.item.SelectableItemData;

import cropresources.Drawables;
import cropresources.Strings;
import datasource.DataSourceIdItemList;

/**
 * This model-class contains the configuration data from the Image-Editor for The AspectTool
 */
public class UiConfigAspect extends Settings<UiConfigAspect.AspectConfigChange> {

    public static final Parcelable.Creator<UiConfigAspect> CREATOR = new Parcelable.Creator<UiConfigAspect>() {
        @Override
        public UiConfigAspect createFromParcel(Parcel source) {
            return new UiConfigAspect(source);
        }

        @Override
        public UiConfigAspect[] newArray(int size) {
            return new UiConfigAspect[size];
        }
    };
    private DataSourceIdItemList aspects;
    /**
     * Default kept when the caller never calls setToolVisibility; written and read as ordinal 1.
     */
    private ToolVisibility toolVisibility = ToolVisibility.SHOW_TOOL_WHEN_CROP_UNMATCHED;

    {
        // Runs after super for both constructors, so even the Parcel path builds this list first.
        // Entries are a none item, a free crop with label and icon, a labelled 1_1 item, and three
        // items each pairing two asset ids with swapped numbers, such as 16_9 with 9_16.
        aspects = new DataSourceIdItemList();

        aspects.addItem(new AspectNoneItem());
        aspects.addItem(new AssetItemData("imgly_crop_free", Strings.cropFreeLabel, ImageSource.create(Drawables.cropFreeIcon)));
        aspects.addItem(new AssetItemData("imgly_crop_1_1", Strings.crop1To1Label));
        aspects.addItem(new SelectableItemData(
                new AssetItemData("imgly_crop_16_9"),
                new AssetItemData("imgly_crop_9_16")));
        aspects.addItem(new SelectableItemData(
                new AssetItemData("imgly_crop_4_3"),
                new AssetItemData("imgly_crop_3_4")));
        aspects.addItem(new SelectableItemData(
                new AssetItemData("imgly_crop_3_2"),
                new AssetItemData("imgly_crop_2_3")));
    }

    public UiConfigAspect() {
        super(UiConfigAspect.AspectConfigChange.class);
    }

    protected UiConfigAspect(Parcel in) {
        super(in);
        // Must read in writeToParcel's order: base state, aspects, then the visibility ordinal.
        this.aspects = DataSourceIdItemList.createFromParcel(in, AssetItemData.class.getClassLoader());
        int tmpToolVisibility = in.readInt();
        // The ordinal is mapped through values(), so the constant order must stay stable:
        // inserting or reordering constants makes parcelled ordinals resolve to other values, and
        // an ordinal past the end throws ArrayIndexOutOfBoundsException.
        this.toolVisibility = ToolVisibility.values()[tmpToolVisibility];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.aspects);
        // Written last, e.g. 2 for SHOW_TOOL_ALWAYS, matching the final read in the Parcel
        // constructor.
        dest.writeInt(this.toolVisibility.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DataSourceIdItemList getAspects() {
        return aspects;
    }

    @Override
    public boolean isRevertible() {
        return false;
    }

    public ToolVisibility getToolVisibility() {
        return toolVisibility;
    }

    /**
     * Only stores the value; no change event is raised here.
     */
    public void setToolVisibility(ToolVisibility toolVisibility) {
        this.toolVisibility = toolVisibility;
    }

    enum AspectConfigChange {
        CONFIG_DIRTY
    }

    public enum ToolVisibility {
        SHOW_TOOL_NEVER, SHOW_TOOL_WHEN_CROP_UNMATCHED, SHOW_TOOL_ALWAYS
    }

}
