package spriteduration;

import ly.img.android.R;

/**
 * Layout resource ids of the sprite duration tool.
 */
@SuppressWarnings("ALL")
public abstract class Layouts {
    /*
     * layout: imgly_panel_tool_sprite_duration
     */
    @SuppressWarnings("WeakerAccess")
    public static int sprite_duration_panel = R.layout.imgly_panel_tool_sprite_duration;
}
