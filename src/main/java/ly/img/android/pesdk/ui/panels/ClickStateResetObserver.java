/*
 * Lifecycle observer whose onCreate clears the panel's clickedOnSticker flag, so a new sticker tap
 * is accepted again.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

class ClickStateResetObserver implements DefaultLifecycleObserver {
  StickerToolPanel panel;

  @Override
  public void onCreate(LifecycleOwner owner) {
    panel.clickedOnSticker = false;
  }

}
