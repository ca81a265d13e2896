package trimui;

import ly.img.android.R;

/**
 * Time label view ids of the composition panels.
 */
@SuppressWarnings("ALL")
public abstract class TimeViewIds {

    /*
     * id: imgly_time_start
     */
    public static int startTime = R.id.imgly_time_start;

    /*
     * id: imgly_time_end
     */
    public static int endTime = R.id.imgly_time_end;
}
