package resources;

import ly.img.android.R;

/**
 * String resource ids of the font preview.
 */
@SuppressWarnings("ALL")
public abstract class SizeUnit {

    /*
     * string: imgly_font_preview_default_text
     */
    public static int defaultText = R.string.imgly_font_preview_default_text;
}
