/*
 * Builds the list of default smart stickers. Each call to createStickers makes a new
 * DataSourceIdItemList and adds four ImageStickerItem entries. Each entry has an id, a display
 * label and an ImageSource created from a sticker class.
 */
package ly.img.android.pesdk.backend.smart;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.sticker_smart.ClockStickerWhite;
import ly.img.android.pesdk.backend.sticker_smart.DayStickerWhite;
import ly.img.android.pesdk.backend.sticker_smart.DefaultClockSticker;
import ly.img.android.pesdk.backend.sticker_smart.DefaultWhiteTextSticker;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;

/**
 * Provides the default smart sticker items.
 */
public abstract class SmartStickerFactory {

    /**
     * Creates a list with the smart sticker items.
     *
     * @return DataSourceIdItemList
     */
    public static datasource.DataSourceIdItemList createStickers() {
        datasource.DataSourceIdItemList sticker_smarts = new datasource.DataSourceIdItemList();


        // Entries are added in the order weekday, date, time, time clock. The two time entries use
        // different sticker classes.
        sticker_smarts.addItem(new ImageStickerItem("imgly_smart_sticker_weekday", "Weekday", ImageSource.create(DayStickerWhite.class)));
        sticker_smarts.addItem(new ImageStickerItem("imgly_smart_sticker_date", "Date", ImageSource.create(DefaultWhiteTextSticker.class)));
        sticker_smarts.addItem(new ImageStickerItem("imgly_smart_sticker_time", "Time", ImageSource.create(DefaultClockSticker.class)));
        sticker_smarts.addItem(new ImageStickerItem("imgly_smart_sticker_time_clock", "Time Clock", ImageSource.create(ClockStickerWhite.class)));

        // A fresh list and fresh items are created on every call, so no two callers receive the
        // same list object.
        return sticker_smarts;
    }
}
