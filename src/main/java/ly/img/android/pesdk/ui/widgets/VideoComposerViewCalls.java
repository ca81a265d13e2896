package ly.img.android.pesdk.ui.widgets;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.ui.model.state.UiConfigComposition;

/**
 * Event callbacks for {@link VideoComposerView} while it is attached: the clip list is built again from the composition
 * whenever its clips change, whatever changed them.
 */
public class VideoComposerViewCalls implements EventAccessorInterface {

    private final static TreeMap synchronyCalls = new TreeMap();
    private final static TreeMap mainThreadCalls = new TreeMap();
    private final static TreeMap workerThreadCalls = new TreeMap();

    static {
        mainThreadCalls.put("VideoCompositionSettings.VIDEO_LIST_CHANGED", (EventCallback) (caller, target, isRevert) -> ((VideoComposerView) target).rebuildList(caller.getStateModel(UiConfigComposition.class).getAllowAddVideoClips()));
    }

    private static EventCallback initCall = (caller, target, isRevert) -> { };

    @Override
    public EventCallback getInitCall() {
        return initCall;
    }

    @Override
    public Map getMainThreadCalls() {
        return mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls() {
        return synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls() {
        return workerThreadCalls;
    }
}
