package trimui;

import ly.img.android.R;

/**
 * Time label strings of the trim and composition panels (minutes, seconds).
 */
@SuppressWarnings("ALL")
public abstract class StringIds {

    /*
     * string: imgly_time_start
     */
    public static int startTime = R.string.imgly_time_start;

    /*
     * string: imgly_time_end
     */
    public static int endTime = R.string.imgly_time_end;
}
