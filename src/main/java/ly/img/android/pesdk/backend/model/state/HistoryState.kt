package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateModel

/**
 * Undo and redo of settings. Each history level (0 is the editor, tools may use their own) keeps
 * a list of saved states of its tracked settings classes; the last saved state is the current one.
 */
class HistoryState : ImglyState() {

    private class Level {
        val trackedClasses = LinkedHashSet<Class<*>>()
        val undoStates = ArrayList<Map<Class<*>, Array<Any?>>>()
        val redoStates = ArrayList<Map<Class<*>, Array<Any?>>>()
    }

    private val levels = HashMap<Int, Level>()

    private fun level(historyLevel: Int) = levels.getOrPut(historyLevel) { Level() }

    @Suppress("UNCHECKED_CAST")
    private fun settingsOf(settingsClass: Class<*>): ImglySettings? =
        obtainSettings(settingsClass as Class<StateModel>) as? ImglySettings

    private fun dumpOf(level: Level): Map<Class<*>, Array<Any?>> =
        level.trackedClasses.mapNotNull { cls -> settingsOf(cls)?.let { cls to it.dumpValues() } }.toMap()

    /**
     * Tracks the given settings classes at the level and takes their current values as the start
     * of its history; earlier undo and redo states of the level are dropped.
     */
    fun setTrackedClasses(historyLevel: Int, vararg settingsClasses: Class<*>) {
        val level = Level().also { levels[historyLevel] = it }
        level.trackedClasses.addAll(settingsClasses)
        level.undoStates.add(dumpOf(level))
        markChanged("HistoryState.HISTORY_CREATED")
    }

    /**
     * Saves the current values as a new step of the level. The given classes are tracked from now
     * on; the steps saved before hold no values for them, so undoing past this leaves them as they are.
     */
    fun commitChange(historyLevel: Int, vararg settingsClasses: Class<*>) {
        val level = level(historyLevel)
        level.trackedClasses.addAll(settingsClasses)
        level.undoStates.add(dumpOf(level))
        level.redoStates.clear()
        markChanged("HistoryState.HISTORY_CREATED")
    }

    /**
     * Tracks the given settings classes at the level from now on without a new step: the steps
     * saved before take the values they have now, which no saved step has changed. A level without
     * steps starts anew with the current values of all its tracked classes.
     */
    fun track(historyLevel: Int, vararg settingsClasses: Class<*>) {
        val level = level(historyLevel)
        if (!canUndo(historyLevel) && !canRedo(historyLevel)) level.undoStates.clear()
        for (cls in settingsClasses) {
            if (!level.trackedClasses.add(cls)) continue
            val values = settingsOf(cls)?.dumpValues() ?: continue
            level.undoStates.replaceAll { it + (cls to values) }
            level.redoStates.replaceAll { it + (cls to values) }
        }
        if (level.undoStates.isEmpty()) level.undoStates.add(dumpOf(level))
    }

    fun canUndo(historyLevel: Int): Boolean = (levels[historyLevel]?.undoStates?.size ?: 0) > 1

    fun canRedo(historyLevel: Int): Boolean = levels[historyLevel]?.redoStates?.isNotEmpty() ?: false

    /**
     * Goes back to the state saved before the current one.
     */
    fun undo(historyLevel: Int) {
        if (!canUndo(historyLevel)) return
        val level = level(historyLevel)
        level.redoStates.add(level.undoStates.removeAt(level.undoStates.lastIndex))
        restore(level.undoStates.last())
        markChanged("HistoryState.UNDO")
    }

    /**
     * Goes forward to the state the last [undo] left.
     */
    fun redo(historyLevel: Int) {
        if (!canRedo(historyLevel)) return
        val level = level(historyLevel)
        val state = level.redoStates.removeAt(level.redoStates.lastIndex)
        level.undoStates.add(state)
        restore(state)
        markChanged("HistoryState.REDO")
    }

    private fun restore(state: Map<Class<*>, Array<Any?>>) {
        state.forEach { (cls, values) -> settingsOf(cls)?.restoreValues(values) }
    }

    /**
     * Forgets the history of every level.
     */
    fun reset() {
        levels.clear()
        markChanged("HistoryState.HISTORY_CREATED")
    }

    /**
     * A new source starts a new history.
     */
    fun onSourceChanged() {
        reset()
    }
}
