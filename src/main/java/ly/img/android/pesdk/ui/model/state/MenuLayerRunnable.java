/*
 * A main-thread task that fetches the LayerListSettings model from the event caller when it runs,
 * not when it is built, and passes it to the menu's onLayerSelected.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.EventCaller;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

class MenuLayerRunnable extends ThreadUtils.MainThreadRunnable {

    final UiStateMenu _this;
    final EventCaller caller;

    MenuLayerRunnable(UiStateMenu ui, EventCaller editor) {
        _this = ui;
        caller = editor;
    }

    @Override
    public void run() {
        _this.onLayerSelected((LayerListSettings) caller.getStateModel(LayerListSettings.class));
    }
}
