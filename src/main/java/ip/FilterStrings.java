package ip;

import ly.img.android.R;

/**
 * String resource ids of the filter entry.
 */
@SuppressWarnings("ALL")
public abstract class FilterStrings {

    /*
     * string: imgly_filter_intensity_format
     */
    public static int intensityFormat = R.string.imgly_filter_intensity_format;
}
