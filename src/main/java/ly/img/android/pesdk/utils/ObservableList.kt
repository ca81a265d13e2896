package ly.img.android.pesdk.utils

/** A list that tells its change listeners about changes. */
interface ObservableList {
    fun addChangeListener(callback: DataSourceArrayList.AudioSelectionListener)
    fun removeChangeListener(callback: DataSourceArrayList.AudioSelectionListener)
}
