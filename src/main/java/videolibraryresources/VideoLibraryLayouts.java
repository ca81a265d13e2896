package videolibraryresources;

import ly.img.android.R;

/**
 * Layout of the video library panel.
 */
@SuppressWarnings("ALL")
public abstract class VideoLibraryLayouts {

    /*
     * layout: imgly_panel_tool_video_library
     */
    public static int videoLibraryPanel = R.layout.imgly_panel_tool_video_library;
}
