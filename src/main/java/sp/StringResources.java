package sp;

import ly.img.android.R;

/**
 * String resource ids of the text quick options.
 */
@SuppressWarnings("ALL")
public abstract class StringResources {

    /*
     * string: imgly_option_scale
     */
    public static int pesdk_tool_menu_scale = R.string.imgly_option_scale;
}
