/*
 * Keeps the audio panel's selected track and selected category index, which starts at 0. Only
 * category changes call markChanged with an event name; setting the track raises no such event.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

class UiStateAudio : ImglyState() {

  private var audioTrack: AudioTrackAsset? = null
  private var selectedCategory: Int = 0

  fun getAudioTrack(): AudioTrackAsset? {
    return audioTrack
  }

  fun getSelectedCategory(): Int {
    return selectedCategory
  }

  fun setAudioTrack(audioTrack: AudioTrackAsset?) {
    this.audioTrack = audioTrack
  }

  fun setSelectedCategory(value: Int) {
    selectedCategory = value
    markChanged("UiStateAudio.SELECTED_CATEGORY_CHANGED")
  }
}
