package yp;

import ly.img.android.R;

/**
 * Time label strings of the trim panel (minutes, seconds).
 */
@SuppressWarnings("ALL")
public abstract class StringIds {

    /*
     * string: imgly_time_start
     */
    public static int timeStart = R.string.imgly_time_start;

    /*
     * string: imgly_time_end
     */
    public static int timeEnd = R.string.imgly_time_end;
}
