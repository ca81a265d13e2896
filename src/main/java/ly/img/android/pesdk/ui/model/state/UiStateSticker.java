/*
 * Holds the sticker panel's UI state: a selected category index starting at 0 and a category
 * asset, null until set. Only setSelectedCategory signals a change, through markChanged with the
 * SELECTED_CATEGORY_CHANGED event; setCategory stores its value without any event.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

public class UiStateSticker extends ImglyState {

    private ImageStickerAsset category;
    private int selectedCategory = 0;

    public int getSelectedCategory() {
        return selectedCategory;
    }

    public ImageStickerAsset getCategory() {
        return category;
    }

    public void setSelectedCategory(int selectedCategory) {
        this.selectedCategory = selectedCategory;
        markChanged("UiStateSticker.SELECTED_CATEGORY_CHANGED");
    }

    public void setCategory(ImageStickerAsset category) {
        this.category = category;
    }
}
