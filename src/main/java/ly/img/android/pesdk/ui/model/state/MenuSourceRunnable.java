package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * A main-thread task that returns the given menu to its root by calling popToRoot.
 */
class MenuSourceRunnable extends ThreadUtils.MainThreadRunnable {

    final UiStateMenu _this;

    MenuSourceRunnable(UiStateMenu ui) {
        _this = ui;
    }

    @Override
    public void run() {
        _this.popToRoot();
    }
}
