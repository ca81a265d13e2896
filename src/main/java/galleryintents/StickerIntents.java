package galleryintents;

import android.content.Intent;

/**
 * Intents that let the user pick a personal sticker image from the gallery.
 */
public final class StickerIntents {

  private StickerIntents() {}

  /**
   * A pick intent; the caller sets the collection and type to pick from.
   *
   * @param allowMultiple if more than one image may be picked
   */
  public static Intent create(boolean allowMultiple) {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
    return intent;
  }
}
