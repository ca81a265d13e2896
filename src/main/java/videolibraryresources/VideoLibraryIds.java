package videolibraryresources;

import ly.img.android.R;

/**
 * View ids of the video library panel.
 */
@SuppressWarnings("ALL")
public abstract class VideoLibraryIds {

    /*
     * id: imgly_video_library_expand_view
     */
    public static int expandView = R.id.imgly_video_library_expand_view;

    /*
     * id: imgly_video_library_grid
     */
    public static int grid = R.id.imgly_video_library_grid;
}
