package ly.img.android.pesdk.ui.widgets

/**
 * What an [ImgLyTabBar] shows the content of its tabs in.
 */
interface TabContentHolder
