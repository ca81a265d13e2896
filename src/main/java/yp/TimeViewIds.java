package yp;

import ly.img.android.R;

/**
 * View ids of the trim panel.
 */
@SuppressWarnings("ALL")
public abstract class TimeViewIds {

    /*
     * id: imgly_time_start
     */
    public static int timeStart = R.id.imgly_time_start;

    /*
     * id: imgly_time_end
     */
    public static int timeEnd = R.id.imgly_time_end;

    /*
     * id: imgly_trim_slider
     */
    public static int trimSlider = R.id.imgly_trim_slider;

    /*
     * id: imgly_play_toggle
     */
    public static int playToggle = R.id.imgly_play_toggle;
}
