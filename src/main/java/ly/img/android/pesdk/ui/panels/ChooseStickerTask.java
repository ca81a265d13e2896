/*
 * Posts a sticker choice to the main thread: run hands the stored asset to the panel's
 * chooseSticker, which adds a layer or updates the selected one.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.utils.ThreadUtils;

class ChooseStickerTask extends ThreadUtils.MainThreadRunnable {
  final StickerToolPanel panel;
  final ImageStickerAsset sticker;

  ChooseStickerTask(StickerToolPanel panel, ImageStickerAsset sticker) {
    super();
    this.panel = panel;
    this.sticker = sticker;
  }

  @Override
  public void run() { panel.chooseSticker(this.sticker); }
}
